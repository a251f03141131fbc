/*
 * Shows the field name and value pairs of one item. onCreate reads "view_id" from the launching
 * intent, builds the details URL from it and starts Json_Parser. The task shows a progress dialog
 * and fetches and parses the JSON on a background thread into detail_arraylist. Back on the main
 * thread it dismisses the dialog and binds the list to lv_detail through DetailViewAdapter.
 */
package com.belteren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.gallevan.DetailViewAdapter;
import com.gallevan.Detail_Item_Beans;
import com.gallevan.JSONParsing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity {

	private ProgressDialog pdia;
	ListView lv_detail;
	DetailViewAdapter adapter;
	List<Detail_Item_Beans> detail_arraylist;
	Detail_Item_Beans detail_item;
	String view_id;
	/**
	 * Static and rewritten on every onCreate; Json_Parser reads it in doInBackground, so it must
	 * be set before execute() is called.
	 */
	private static String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		view_id = getIntent().getExtras().getString("view_id");
		lv_detail = findViewById(R.id.lv_detail);
		detail_arraylist = new ArrayList<Detail_Item_Beans>();
		// The id is appended as given, so a view_id of "42" gives a query string ending in
		// "id=42".
		url = "http://www.vendor.example/webservice/details.php?id=" + view_id;
		new Json_Parser().execute();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	private class Json_Parser extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(DetailActivity.this);
			pdia.setMessage("Loading...");
			pdia.show();
		}

		@Override
		protected String doInBackground(String... params) {

			JSONParsing jParser = new JSONParsing();
			JSONObject jsonObject = jParser.getJSONFromUrl_JsonObject(url);

			try {
				String result = jsonObject.getString("result");
				// Rows are added only when "result" is exactly "success"; any other value leaves
				// the list empty, and onPostExecute then shows an empty list.
				if (result.equals("success")) {
					JSONArray json_data_array = jsonObject.getJSONArray("data");
					for (int i = 0; i < json_data_array.length(); i++) {
						JSONObject jsonObject1 = json_data_array
								.getJSONObject(i);

						detail_item = new Detail_Item_Beans();
						detail_item.setFieldname(jsonObject1
								.getString("fieldname"));
						detail_item.setFieldvalue(jsonObject1
								.getString("fieldvalue"));

						detail_arraylist.add(detail_item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			pdia.dismiss();
			// Built only after doInBackground has finished filling detail_arraylist, so the
			// adapter always gets the complete list.
			adapter = new DetailViewAdapter(DetailActivity.this, R.layout.detail_list_item,detail_arraylist);
			lv_detail.setAdapter(adapter);
		}
	}

}
