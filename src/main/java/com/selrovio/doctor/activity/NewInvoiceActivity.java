/*
 * Edits an optional invoice request and returns it to the caller as an activity result. An
 * incoming "invoice" extra pre-fills the form; otherwise the defaults apply. A checkbox shows or
 * hides the content panel. Two radio buttons choose a personal or company title, each with its own
 * text field. The invoice content comes from a list overlay backed by a string array and is stored
 * as a 1-based id. Saving returns RESULT_OK with either a new Invoice or null under the "invoice"
 * key.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Invoice;
import com.selrovio.doctor.utils.CommonUtils;

public class NewInvoiceActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {
	/**
	 * These values are stored in invoiceType and compared with an incoming invoice's type when
	 * pre-filling.
	 */
	public final static int INVOICE_TYPE_PERSON = 1;
	public final static int INVOICE_TYPE_COMPANY = 2;
	private LinearLayout contentPanel;
	private CheckBox needInvoiceCbx;

	private RadioButton personCbx;
	private EditText personEt;

	private RadioButton companyCbx;
	private EditText companyEt;

	private TextView invoiceIdTv;
	private ArrayAdapter invoiceAdapter;
	private RelativeLayout invoiceIdRl;
	private ListView listView;
	private String[] invoiceIds;

	private int invoiceType = INVOICE_TYPE_PERSON;
	/**
	 * A 1-based position in invoiceIds; it starts at 1, the first entry, so saving passes the
	 * content check even if the list is never opened.
	 */
	private int invoiceId = 1;
	/**
	 * Overwritten at save time from whichever title field matches the checked radio button.
	 */
	private String invoiceTitle = "";

	private Invoice invoice = null;

	private Button saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Absent when starting fresh, leaving invoice null and the form at its defaults.
		invoice = (Invoice) getIntent().getSerializableExtra("invoice");
		setContentView(R.layout.activity_new_invoice);
		initViews();
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "开具发票", "", -1);

		needInvoiceCbx = findCheckBoxById(R.id.needInvoiceCbx);
		personEt = findEditTextById(R.id.personEt);
		companyEt = findEditTextById(R.id.companyEt);
		invoiceIdTv = findTextViewById(R.id.invoiceIdTv);
		saveBtn = findButtonById(R.id.saveBtn);
		invoiceIdRl = findRelativeLayoutById(R.id.invoiceIdRl);
		listView = findListViewById(R.id.listView);
		personCbx = findRadioButtonById(R.id.personCbx);
		companyCbx = findRadioButtonById(R.id.companyCbx);
		contentPanel = findLinearLayoutById(R.id.contentPanel);

		// The same array fills the list and maps stored ids back to text when pre-filling and when
		// an item is picked.
		invoiceIds = getResources().getStringArray(R.array.invoiceArray);
		invoiceAdapter = new ArrayAdapter<String>(mContext,
				R.layout.city_listview_item, R.id.main_listview_item_city_tv,
				invoiceIds);

		listView.setAdapter(invoiceAdapter);
		listView.setOnItemClickListener(this);
		saveBtn.setOnClickListener(this);
		invoiceIdTv.setOnClickListener(this);
		personCbx.setOnCheckedChangeListener(this);
		companyCbx.setOnCheckedChangeListener(this);
		needInvoiceCbx.setOnCheckedChangeListener(this);

		// The listeners are registered above, so these setChecked calls run onCheckedChanged,
		// which shows the panel and sets invoiceType to match the restored invoice.
		if (invoice != null) {
			needInvoiceCbx.setChecked(true);
			if (invoice.getInvoiceType() == INVOICE_TYPE_PERSON) {
				personEt.setText(invoice.getInvoiceTitle());
				personCbx.setChecked(true);
			} else {
				companyEt.setText(invoice.getInvoiceTitle());
				companyCbx.setChecked(true);
			}
			invoiceId = invoice.getInvoiceID();
			// Stored ids are 1-based, so id 2 shows invoiceIds[1]; an id outside 1..length throws
			// ArrayIndexOutOfBoundsException.
			invoiceIdTv.setText(invoiceIds[invoice.getInvoiceID() - 1]);
			invoiceTitle = invoice.getInvoiceTitle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			// When neither radio button is checked, the company field supplies the title.
			if (personCbx.isChecked()) {
				invoiceTitle = personEt.getText().toString();
			} else {
				invoiceTitle = companyEt.getText().toString();
			}
			Intent intent = new Intent();
			// With the box unchecked the result is a null invoice, still returned with RESULT_OK.
			if (needInvoiceCbx.isChecked()) {
				if (TextUtils.isEmpty(invoiceTitle)) {
					Toast.makeText(mContext, "请输入发票抬头!", Toast.LENGTH_LONG)
							.show();
					break;
				}
				if (invoiceId == -1) {
					Toast.makeText(mContext, "请选择发票内容!", Toast.LENGTH_LONG)
							.show();
					break;
				}
				invoice = new Invoice(invoiceType, invoiceId, invoiceTitle);
			} else {
				invoice = null;
			}
			intent.putExtra("invoice", invoice);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.invoiceIdTv:
			// Opens the content list overlay; it closes again on an item click or a back press.
			invoiceIdRl.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.needInvoiceCbx:
				contentPanel.setVisibility(View.VISIBLE);
				break;
			case R.id.personCbx:
				// The two radio buttons are kept exclusive here by hand; the resulting uncheck
				// calls back with isChecked false, which only the needInvoice box acts on.
				companyCbx.setChecked(false);
				invoiceType = INVOICE_TYPE_PERSON;
				invoiceTitle = personEt.getText().toString();
				break;
			case R.id.companyCbx:
				personCbx.setChecked(false);
				invoiceType = INVOICE_TYPE_COMPANY;
				invoiceTitle = companyEt.getText().toString();
				break;
			default:
				break;
			}
		} else {
			if (buttonView.getId() == R.id.needInvoiceCbx) {
				contentPanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are 0-based and ids 1-based, so position 0 becomes id 1.
		invoiceId = position + 1;
		invoiceIdTv.setText(invoiceIds[position]);
		invoiceIdRl.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an open list overlay; only a second press leaves, without
		// setting a result.
		if (invoiceIdRl.getVisibility() == View.VISIBLE) {
			invoiceIdRl.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
