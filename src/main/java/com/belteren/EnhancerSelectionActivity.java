/*
 * Lets the user pick one value in each of six spinners, fetch the products that match, and open
 * DetailActivity for a chosen product. onCreate wires the spinners and buttons and starts
 * Json_Parse, which fills six Userbean lists from one request. Its onPostExecute then copies each
 * list's names, in order, into the matching spinner. Each spinner's selection listener stores the
 * id of the bean at the selected position, so a spinner's adapter and its bean list must keep the
 * same order. The filter button joins the six stored ids into url_filter and runs
 * Json_Parse_Filter, whose rows are shown through ViewAdapter with this activity as its button
 * listener.
 */
package com.belteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.gallevan.JSONParsing;
import com.gallevan.Selected_Item_Beans;
import com.gallevan.Userbean;
import com.gallevan.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnhancerSelectionActivity extends Activity implements
		ViewAdapter.customButtonListener {
	Spinner spnr_frame_selector, spnr_voltage_selector, spnr_speed_selector,
			spnr_output_selector, spnr_motor_selector, spnr_frequency_selector;
	List<Userbean> frame_arraylist, voltage_arraylist, speed_arraylist,
			output_arraylist, frequency_arraylist, motor_arraylist;
	/**
	 * Replaced with a new list at the start of each filter run, so results from earlier runs are
	 * never appended to.
	 */
	List<Selected_Item_Beans> selected_arraylist;

	/**
	 * Holds the raw top-level array from the options request; Inner_array is its element 0, the
	 * array of per-field objects.
	 */
	JSONArray ENHANCERS = null;
	JSONArray Inner_array = null;
	private static String url = "http://www.vendor.example/webservice/enhancer.php";
	Button btn_filter, btn_reset;
	ListView lv_filter_list;
	private ProgressDialog pdia;
	/**
	 * Ids of the current spinner selections, each null until its spinner's listener first fires;
	 * Java string joining then puts the text "null" into the filter URL.
	 */
	String str_voltage_val, str_output_val, str_frame_val, str_speed_val,
			str_motor_val, str_frequency_val;

	ViewAdapter view_adapter;

	/**
	 * Written by the filter button just before Json_Parse_Filter starts and read by that task, so
	 * every run uses the selections from its own click.
	 */
	private static String url_filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_enhancer);

		voltage_arraylist = new ArrayList<Userbean>();
		output_arraylist = new ArrayList<Userbean>();
		frame_arraylist = new ArrayList<Userbean>();
		speed_arraylist = new ArrayList<Userbean>();
		motor_arraylist = new ArrayList<Userbean>();
		frequency_arraylist = new ArrayList<Userbean>();

		spnr_voltage_selector = findViewById(R.id.spnr_voltage_selector);
		spnr_output_selector = findViewById(R.id.spnr_output_selector);
		spnr_frame_selector = findViewById(R.id.spnr_frame_selector);
		spnr_speed_selector = findViewById(R.id.spnr_speed_selector);
		spnr_motor_selector = findViewById(R.id.spnr_motor_selector);
		spnr_frequency_selector = findViewById(R.id.spnr_frequency_selector);

		btn_filter = findViewById(R.id.btn_filter);
		btn_reset = findViewById(R.id.btn_reset);
		lv_filter_list = findViewById(R.id.lv_filter_list);

		// The position indexes voltage_arraylist directly, because onPostExecute builds the
		// spinner's entries from that list in the same order; the five listeners below follow the
		// same rule.
		spnr_voltage_selector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {

						str_voltage_val = voltage_arraylist.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spnr_output_selector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						str_output_val = output_arraylist.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spnr_frame_selector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						str_frame_val = frame_arraylist.get(position).getId();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spnr_speed_selector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						str_speed_val = speed_arraylist.get(position).getId();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spnr_motor_selector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						str_motor_val = motor_arraylist.get(position).getId();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spnr_frequency_selector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						str_frequency_val = frequency_arraylist.get(position).getId();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		btn_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ids go in unencoded and in a fixed order; with voltage id "3" and output id
				// "5", for example, the query starts "voltage=3&output=5".
				url_filter = "http://www.vendor.example/webservice/products.php?"
						+ "voltage=" + str_voltage_val + "&output="
						+ str_output_val + "&frame=" + str_frame_val
						+ "&speed=" + str_speed_val + "&motortype="
						+ str_motor_val + "&frequency=" + str_frequency_val;

				// Each click starts a new task, and that task replaces selected_arraylist and the
				// list's adapter.
				new Json_Parse_Filter().execute();

			}
		});

		btn_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves each spinner back to its first entry; when this changes the selection, the
				// listeners store that entry's id. The shown results list is left as it is.
				spnr_voltage_selector.setSelection(0);
				spnr_output_selector.setSelection(0);
				spnr_frame_selector.setSelection(0);
				spnr_speed_selector.setSelection(0);
				spnr_motor_selector.setSelection(0);
				spnr_frequency_selector.setSelection(0);
			}
		});

		new Json_Parse().execute();
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving, since this is the screen that closes on Yes; No only dismisses the
		// dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Exit");
		dialogBuilder.setMessage("Are you sure want to exit? ");
		dialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = dialogBuilder.create();
		// Not cancelable, so the back key or a touch outside cannot dismiss the dialog; the user
		// must press Yes or No.
		dialog.setCancelable(false);
		dialog.show();
	}

	private class Json_Parse_Filter extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pdia is shared with Json_Parse; each task puts a new dialog in the field and its own
			// onPostExecute dismisses it.
			pdia = new ProgressDialog(EnhancerSelectionActivity.this);
			pdia.setMessage("Loading...");
			pdia.show();
		}

		@Override
		protected String doInBackground(String... params) {

			final JSONParsing jParser = new JSONParsing();

			selected_arraylist = new ArrayList<Selected_Item_Beans>();

			try {
				final JSONObject jsonObject = jParser
						.getJSONFromUrl_JsonObject(url_filter);
				final String result = jsonObject.getString("result");

				// Rows are added only when "result" is exactly "success"; otherwise the new empty
				// list is shown, which clears earlier results.
				if (result.equals("success")) {

					final JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject jsonObject1 = jsonArray
								.getJSONObject(i);
						final Selected_Item_Beans selected_item = new Selected_Item_Beans();
						selected_item.setOutput(jsonObject1.getString("output"));
						selected_item.setFrequency(jsonObject1.getString("frequency"));
						selected_item.setFootcode(jsonObject1.getString("footcode"));
						// The response keys and the setters differ in places: "efficiency" goes to
						// setEffic and "speedpole" goes to setSpeed.
						selected_item.setEffic(jsonObject1.getString("efficiency"));
						selected_item.setFrame(jsonObject1.getString("frame"));
						selected_item.setSpeed(jsonObject1.getString("speedpole"));
						selected_item.setPdf(jsonObject1.getString("pdf"));

						selected_item.setView(jsonObject1.getString("view"));

						selected_arraylist.add(selected_item);
					}
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			pdia.dismiss();

			view_adapter = new ViewAdapter(EnhancerSelectionActivity.this,
					R.layout.filtet_list_item, selected_arraylist);
			view_adapter.notifyDataSetChanged();
			// Registering this activity means a row button press in ViewAdapter arrives in
			// onButtonClickListner.
			view_adapter.setCustomButtonListner(EnhancerSelectionActivity.this);
			lv_filter_list.setAdapter(view_adapter);
		}

	}

	// Loads the selector options; the first element of the response holds one entry per field
	private class Json_Parse extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(EnhancerSelectionActivity.this);
			pdia.setMessage("Loading...");
			pdia.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONParsing jParser = new JSONParsing();
			// Json_Parse runs once, from onCreate, and its bean lists are appended to and never
			// cleared.
			ENHANCERS = jParser.getJSONFromUrl_JsonArray(url);
			try {

				Inner_array = ENHANCERS.getJSONArray(0);

				for (int i = 0; i < Inner_array.length(); i++) {
					JSONObject json_obj1 = Inner_array.getJSONObject(i);

					// Each entry is matched by the exact text of its "field" value. Names other
					// than the six known ones are skipped, and a name that appears twice adds its
					// data to the same list again.
					if (json_obj1.get("field").toString().equals("voltage")) {
						JSONArray data_arry_voltage = json_obj1
								.getJSONArray("data");

						for (int j = 0; j < data_arry_voltage.length(); j++) {

							Userbean bean_voltage = new Userbean();

							JSONObject data_obj_voltage = data_arry_voltage
									.getJSONObject(j);
							// Each data entry maps to one bean; for example {"id":"7","name":"A"}
							// adds a bean with id 7 and name A, and A becomes the next spinner
							// entry.
							bean_voltage.setId(data_obj_voltage
									.getString("id"));
							bean_voltage.setName(data_obj_voltage
									.getString("name"));
							voltage_arraylist.add(bean_voltage);

						}

					} else if (json_obj1.get("field").toString().equals("output")) {

						JSONArray data_array_output = json_obj1
								.getJSONArray("data");

						for (int j = 0; j < data_array_output.length(); j++) {

							Userbean bean_output = new Userbean();
							JSONObject data_obj_output = data_array_output
									.getJSONObject(j);
							bean_output.setId(data_obj_output.getString("id"));
							bean_output.setName(data_obj_output
									.getString("name"));
							output_arraylist.add(bean_output);

						}
					} else if (json_obj1.get("field").toString().equals("frame")) {

						JSONArray data_array_frame = json_obj1
								.getJSONArray("data");

						for (int j = 0; j < data_array_frame.length(); j++) {

							Userbean bean_frame = new Userbean();

							JSONObject data_obj_frame = data_array_frame
									.getJSONObject(j);
							bean_frame.setId(data_obj_frame.getString("id"));
							bean_frame
									.setName(data_obj_frame.getString("name"));
							frame_arraylist.add(bean_frame);

						}
					} else if (json_obj1.get("field").toString().equals("speed")) {

						JSONArray data_array_speed = json_obj1
								.getJSONArray("data");

						for (int j = 0; j < data_array_speed.length(); j++) {

							Userbean bean_speed = new Userbean();

							JSONObject data_obj_speed = data_array_speed
									.getJSONObject(j);
							bean_speed.setId(data_obj_speed.getString("id"));
							bean_speed.setName(data_obj_speed.getString("name"));
							speed_arraylist.add(bean_speed);

						}
					} else if (json_obj1.get("field").toString().equals("motor")) {

						JSONArray data_array_motor = json_obj1
								.getJSONArray("data");

						for (int j = 0; j < data_array_motor.length(); j++) {

							Userbean bean_motor = new Userbean();
							JSONObject data_obj_motor = data_array_motor
									.getJSONObject(j);
							bean_motor.setId(data_obj_motor.getString("id"));
							bean_motor.setName(data_obj_motor.getString("name"));
							motor_arraylist.add(bean_motor);

						}

					} else if (json_obj1.get("field").toString().equals("frequency")) {
						JSONArray data_array_frequency = json_obj1
								.getJSONArray("data");

						for (int j = 0; j < data_array_frequency.length(); j++) {

							Userbean bean_frequency = new Userbean();

							JSONObject data_obj_frequency = data_array_frequency
									.getJSONObject(j);

							bean_frequency.setId(data_obj_frequency
									.getString("id"));
							bean_frequency.setName(data_obj_frequency
									.getString("name"));
							frequency_arraylist.add(bean_frequency);

						}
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

			// Names are copied in list order so that spinner position i matches bean i, which the
			// selection listeners rely on. An empty list gives an empty spinner, whose listener
			// never fires, so its stored id stays null.
			String[] voltage_array = new String[voltage_arraylist.size()];
			for (int i = 0; i < voltage_arraylist.size(); i++) {
				voltage_array[i] = voltage_arraylist.get(i).getName();
			}

			ArrayAdapter<String> voltage_adpater = new ArrayAdapter<String>(
					EnhancerSelectionActivity.this,
					android.R.layout.simple_spinner_item, voltage_array);
			spnr_voltage_selector.setAdapter(voltage_adpater);

			String[] output_array = new String[output_arraylist.size()];

			for (int i = 0; i < output_arraylist.size(); i++) {
				output_array[i] = output_arraylist.get(i).getName();
			}

			ArrayAdapter<String> output_adpter = new ArrayAdapter<String>(
					EnhancerSelectionActivity.this,
					android.R.layout.simple_spinner_item, output_array);
			spnr_output_selector.setAdapter(output_adpter);

			String[] frame_array = new String[frame_arraylist.size()];
			for (int i = 0; i < frame_arraylist.size(); i++) {
				frame_array[i] = frame_arraylist.get(i).getName();
			}

			ArrayAdapter<String> frame_adpater = new ArrayAdapter<String>(
					EnhancerSelectionActivity.this,
					android.R.layout.simple_spinner_item, frame_array);
			spnr_frame_selector.setAdapter(frame_adpater);

			String[] speed_array = new String[speed_arraylist.size()];
			for (int i = 0; i < speed_arraylist.size(); i++) {
				speed_array[i] = speed_arraylist.get(i).getName();
			}

			ArrayAdapter<String> speed_adpater = new ArrayAdapter<String>(
					EnhancerSelectionActivity.this,
					android.R.layout.simple_spinner_item, speed_array);
			spnr_speed_selector.setAdapter(speed_adpater);

			String[] motor_array = new String[motor_arraylist.size()];
			for (int i = 0; i < motor_arraylist.size(); i++) {
				motor_array[i] = motor_arraylist.get(i).getName();
			}

			ArrayAdapter<String> motor_adpater = new ArrayAdapter<String>(
					EnhancerSelectionActivity.this,
					android.R.layout.simple_spinner_item, motor_array);
			spnr_motor_selector.setAdapter(motor_adpater);

			String[] frequency_array = new String[frequency_arraylist.size()];
			for (int i = 0; i < frequency_arraylist.size(); i++) {
				frequency_array[i] = frequency_arraylist.get(i).getName();
			}

			ArrayAdapter<String> frequency_adpater = new ArrayAdapter<String>(
					EnhancerSelectionActivity.this,
					android.R.layout.simple_spinner_item, frequency_array);
			spnr_frequency_selector.setAdapter(frequency_adpater);

		}
	}

	@Override
	public void onButtonClickListner(int position, String value) {
		// The value from ViewAdapter is passed on unchanged as "view_id", which DetailActivity
		// appends to its details URL.
		Intent i = new Intent(EnhancerSelectionActivity.this,
				DetailActivity.class);
		i.putExtra("view_id", value);
		startActivity(i);
	}

}
