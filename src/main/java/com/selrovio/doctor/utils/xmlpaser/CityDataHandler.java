/*
 * Collects table rows from a SAX parse and turns them into SQL insert statements. startElement,
 * characters and endElement fill three things: a shared text buffer for each col element, a list
 * for each row element and a list of rows for each table element. getResult then joins each row
 * into one insert string. getResult needs a finished parse that met a table element, because
 * all_rows stays null until then.
 */
package com.selrovio.doctor.utils.xmlpaser;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CityDataHandler extends DefaultHandler {
    private static String TABLE = "table";
    private static String COL = "col";
    private static String ROW = "row";
    String sql = null;
    String tablename = null;
    String buf = null;
    String colname = null;

    ArrayList<String> row = null;
    ArrayList<ArrayList<String>> all_rows = null;


    StringBuffer data_col = new StringBuffer();
    ArrayList<String> dataList = null;


    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if (localName.equals(TABLE)) {
            // The table name is the table element's first attribute, whatever that attribute is
            // called. A second table element replaces the rows of the first, so only the last
            // table's name and rows are kept.
            tablename = attributes.getValue(0);

            all_rows = new ArrayList<ArrayList<String>>();
        } else if (localName.equals(ROW)) {
            row = new ArrayList<String>();

        } else if (localName.equals(COL)) {
            // Resetting here keeps whitespace seen between col elements out of the column's value.
            data_col = new StringBuffer();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(TABLE)) {

        } else if (localName.equals(ROW)) {
            all_rows.add(row);
        } else if (localName.equals(COL)) {
            row.add(data_col.toString());
            data_col.setLength(0);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        data_col.append(ch, start, length);
    }


    public ArrayList<String> getResult(){
        dataList =new ArrayList<>();

        for (int i = 0; i < all_rows.size(); i++) {
            sql = "insert into " + tablename + " values(";
            ArrayList<String> row = all_rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                if (j == 0) { // 第一列不加单引号
                    // Example: the row 7, A, B in table t gives insert into t values(7,'A', 'B' );
                    sql = sql + row.get(j) + ",";
                } else if (j == row.size() - 1) { // 最后一列的后面不加逗号
                    sql = sql + "'" + row.get(j) + "' );";
                } else {
                    sql = sql + "'" + row.get(j) + "', ";
                }
            }
            Log.i("sql", sql);
            dataList.add(sql);
        }
        return dataList;
    }


}
