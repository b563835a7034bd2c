/*
 * Parses the raw resource city_data with a SAX parser and returns the insert statements that
 * CityDataHandler builds from it. Namespace awareness is on so that the handler's localName checks
 * receive element names. Parser and stream errors are printed and not rethrown, and the handler's
 * result is requested either way; try-with-resources closes the stream.
 */
package com.selrovio.doctor.utils.xmlpaser;

import android.content.Context;

import com.selrovio.doctor.R;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XmlParse {
    Context context;
   public XmlParse(Context context){
       this.context=context;
   }
    public ArrayList<String> parserCityData() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = null;
        try {
            parser = factory.newSAXParser();

        } catch (Exception e) {
            e.printStackTrace();
        }

        CityDataHandler handler = new CityDataHandler();

        try (InputStream is=context.getResources().openRawResource(R.raw.city_data)) {
            parser.parse(is, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handler.getResult();
    }
}
