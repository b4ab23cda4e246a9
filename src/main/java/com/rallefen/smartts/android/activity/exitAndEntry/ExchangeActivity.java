/*
 * Shows an exchange screen. It loads a currency list from a remote service into two spinners, and
 * then converts an entered amount between the chosen pair with a second request. getData runs from
 * onCreate and makes the first request. Its success callback fills fromList and toList, builds the
 * spinner adapters and wires the listeners. Only after that does the convert button gain its click
 * handler, which calls toexchange. The spinner listeners store the chosen entries in fromValue and
 * toValue, and the click handler reads them.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.SpinnerData;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity {
	private List<SpinnerData> conditionDatas;
	/**
	 * Each entry is "code name", and both the request codes and the shown name are later cut from
	 * this string. fromList puts the 人民币 entry first.
	 */
	private List<String> fromList= new ArrayList<String>();
	/**
	 * toList holds the same entries as fromList, but with the 美元 entry first.
	 */
	private List<String> toList= new ArrayList<String>();
	private TextView updateTextView,moneyTextView,nameTextView;
	private SpinnerData spinnerData;
	private Spinner spinnerFrom,spinnerTo;
	/**
	 * These hold the full "code name" text of the current selection in each spinner and are read
	 * only by the convert button.
	 */
	private String fromValue,toValue;
	private EditText moneyEditText;
	private Button exchangeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exitandentry_exchange);
		HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
		headBar.setTitle(getResources().getString(R.string.news_exchange));
		getData();

		
	}
	

	private void getData() {
		 updateTextView=(TextView) findViewById(R.id.exitandentry_exchange_update);
		 spinnerFrom=(Spinner) findViewById(R.id.exchange_from);
		 spinnerTo=(Spinner) findViewById(R.id.exchange_to);
		 conditionDatas=new ArrayList<SpinnerData>();
		 // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so fixed character positions
		 // pick out each date and time field.
		 String timestamp =new Timestamp(System.currentTimeMillis()).toString().trim();
			RequestParams params = new RequestParams();
			params.put("showapi_appid", "YOUR_SHOWAPI_APPID");
			params.put("showapi_sign", "YOUR_SHOWAPI_SIGN");
			// timestamp in the form yyyyMMddHHmm00
			params.put("showapi_timestamp",timestamp.substring(0, 4)+timestamp.substring(5, 7)+timestamp.substring(8, 10)+timestamp.substring(11, 13)+timestamp.substring(14, 16)+"00");
		 Client.getInstance().getRequest(this, getString(R.string.i_exchange),params,
				 new ProgressJsonHttpResponseHandler(ExchangeActivity.this) {
				 @Override
					public void success(int statusCode,Header[] headers, JSONObject response) {
					 try {
						 // An empty showapi_res_error marks success; otherwise the server's msg is
						 // shown in a dialog and the spinners stay unfilled.
						 if(response.getString("showapi_res_error").equals("")){
							 JSONArray datas=response.getJSONObject("showapi_res_body").getJSONArray("list");
							 for(int i=0;i<datas.length();i++){
								 JSONObject dataObj=datas.getJSONObject(i);
								 conditionDatas=new ArrayList<SpinnerData>();
								 spinnerData=new SpinnerData(dataObj.get("code").toString(),dataObj.get("name").toString());
								 // This runs once per entry, so the screen shows the day and time
								 // of the last entry in the list.
								 updateTextView.setText("更新时间:"+dataObj.get("day").toString()+" "+dataObj.get("time").toString());
								 if(spinnerData.getName().toString().equals("人民币")){
										// The first name checked goes to the front of the "from"
										// list and second in the "to" list, or first while that
										// list is still empty.
										fromList.add(0,spinnerData.getKey()+" "+spinnerData.getName());
										toList.add(Math.min(1,toList.size()),spinnerData.getKey()+" "+spinnerData.getName());
								 }else if(spinnerData.getName().toString().equals("美元")){
									    // This mirrors the 人民币 case with the lists swapped. The 美元
									    // entry goes to the front of "to" and second in "from", or
									    // first if "from" is still empty. As a result, if both
									    // names appear, the default pair is 人民币 to 美元 whichever
									    // order they arrive in.
									    toList.add(0,spinnerData.getKey()+" "+spinnerData.getName());
									 	fromList.add(Math.min(1,fromList.size()),spinnerData.getKey()+" "+spinnerData.getName());
								 }else{
										// All other entries keep the server's order, after the
										// pinned ones.
										fromList.add(spinnerData.getKey()+" "+spinnerData.getName());
										toList.add(spinnerData.getKey()+" "+spinnerData.getName());
								 };
							 }
							 ArrayAdapter<String> dropAdapterFrom = new ArrayAdapter<String>(ExchangeActivity.this, R.layout.simple_spinner_item_custom,fromList);
							 dropAdapterFrom.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
							 ArrayAdapter<String> dropAdapterTo = new ArrayAdapter<String>(ExchangeActivity.this, R.layout.simple_spinner_item_custom,toList);
							 dropAdapterTo.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
							 spinnerTo.setAdapter(dropAdapterTo);
							 spinnerFrom.setAdapter(dropAdapterFrom);
				     		 spinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   
									@Override  
				         public void onItemSelected(AdapterView<?> adapterView, View view,  
				                          int position, long id) {
										 // The stored text, such as "ABC name", is later split by
										 // position rather than parsed.
										 fromValue= adapterView.getItemAtPosition(position).toString();
								}  
							@Override  
				         public void onNothingSelected(AdapterView<?> adapterView) {  
				          }  
				         });
				        spinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   
									@Override  
				         public void onItemSelected(AdapterView<?> adapterView, View view,  
				                          int position, long id) {  
										 toValue= adapterView.getItemAtPosition(position).toString();
								}  
							@Override  
				         public void onNothingSelected(AdapterView<?> adapterView) {  
				          }  
				         });
						 moneyEditText=(EditText) findViewById(R.id.exitandentry_exchange_money);
						 exchangeButton=(Button) findViewById(R.id.exitandentry_exchange_button);
						 // The handler is attached only after the list loads, so before that, or
						 // after a failed load, the button has no effect.
						 exchangeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 String timestamp =new Timestamp(System.currentTimeMillis()).toString().trim();
									RequestParams params = new RequestParams();
									params.put("showapi_appid", "YOUR_SHOWAPI_APPID");
									params.put("showapi_sign", "YOUR_SHOWAPI_SIGN");
									// The first three characters are taken as the code, so an
									// entry "ABC name" sends fromCode "ABC".
									params.put("fromCode",fromValue.substring(0, 3));
									params.put("toCode",toValue.substring(0, 3));
									params.put("money",moneyEditText.getText().toString());
									params.put("showapi_timestamp",timestamp.substring(0, 4)+timestamp.substring(5, 7)+timestamp.substring(8, 10)+timestamp.substring(11, 13)+timestamp.substring(14, 16)+"00");
									// Empty input is rejected, and input longer than 28 characters
									// is also rejected. In both cases no request is sent.
									if(moneyEditText.getText().toString().length()==0){
										CustomDialog.showDialog(ExchangeActivity.this,"请输入需要兑换的金额！", null);
									}else if(moneyEditText.getText().toString().length()>28){
										CustomDialog.showDialog(ExchangeActivity.this,"输入超过限制！", null);
									}else{
										// Everything after the code and its following space is the
										// target name, which is shown beside the result.
										toexchange(params,toValue.substring(4));
									}
							}
						}); 
						
					 }else{
							CustomDialog.showDialog(ExchangeActivity.this, response.getString("msg"),null);
					 }
					 } catch (Exception e) {
							// Any parsing or UI error is only logged, leaving whatever was already
							// filled on screen.
							Log.e("ExchangeActivity", e.getMessage());
						}
				}
			});
	}
	/**
	 * Sends the prepared conversion parameters, then shows the returned amount with a font size
	 * chosen from its length, and puts the target currency name beside it.
	 */
	private void toexchange(RequestParams params, final String  name) {
		 Client.getInstance().getRequest(this, getString(R.string.i_toexchange),params,new ProgressJsonHttpResponseHandler(ExchangeActivity.this) {
			 @Override
				public void success(int statusCode,Header[] headers, JSONObject response) {
				 try {
					 if(response.getString("showapi_res_error").equals("")){
						 String d= response.getJSONObject("showapi_res_body").get("money").toString();
						 moneyTextView=(TextView) findViewById(R.id.exitandentry_exchange_money_text);
						 nameTextView=(TextView) findViewById(R.id.exitandentry_exchange_money_name);
						 // Later checks override earlier ones, so a 30-character result gets 15
						 // and then 10.
						 if(d.length()<=13){
							moneyTextView.setTextSize(20); 
						 }
						 if(d.length()>13){
								moneyTextView.setTextSize(15); 
							}
						 if(d.length()>23){
								moneyTextView.setTextSize(10); 
							}
						 if(d.length()>33){
								moneyTextView.setTextSize(7); 
							}
						 if(d.length()>43){
								moneyTextView.setTextSize(5); 
							}
						 moneyTextView.setText(d);
						 nameTextView.setText(name);
					 }else{
							// On an error response the previous result and name stay on screen and
							// the message appears in a dialog.
							CustomDialog.showDialog(ExchangeActivity.this,response.getString("msg"), null);
					 }
					 } catch (Exception e) {
							Log.e("ExchangeActivity", e.getMessage());
						}
				}
			});
	}
}
