/*
 * Shows a searchable, paged list of dining stores fetched from a web service. Area, cuisine and
 * sort spinners, a keyword bar and the device position feed getdiningStore, which runs the request
 * on a background thread and, back on the main thread, replaces or extends storeList.
 * DiningStoreAdapter draws rows from that same list and loads store logos asynchronously into
 * imagesCache. messageHandler carries location-name and failure messages from background work back
 * to the UI thread. Every query passes currCatalog.getId(), and currCatalog is assigned only when
 * the area spinner reports a selection.
 */
package com.talnolin.ganzhoulife.module.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.GangzhouLifeApp;
import com.talnolin.ganzhoulife.TalnolinListView;
import com.talnolin.ganzhoulife.WebViewActivity;
import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.utils.SyncImageLoader;
import com.talnolin.ganzhoulife.vo.AreaCatalog;
import com.talnolin.ganzhoulife.vo.Diningcate;
import com.talnolin.ganzhoulife.vo.Diningstore;
import com.talnolin.ganzhoulife.vo.GetdiningStoreResponse;
import com.talnolin.ganzhoulife.widget.LocalBar;
import com.talnolin.ganzhoulife.widget.OnLocationChangeListener;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//餐饮美食
public class DiningStoreActivity extends BaseActivity {
	
	/**
	 * Selected area row; its id is the areaid of every query, null for the "all areas" row at
	 * index 0.
	 */
	private AreaCatalog currCatalog;
	private List<AreaCatalog> areaCatalogList;
	private Spinner areaSp;
	private ArrayAdapter<String> areaAdapter;
	
	/**
	 * Selected cuisine row; while null, or when the "all" row is chosen, the query sends a null
	 * cuisine id.
	 */
	private Diningcate currCuisine;
	private List<Diningcate> cuisineList;
	private Spinner cuisineSp;
	private ArrayAdapter<String> cuisineAdapter;
	
	/**
	 * Selected sort option; while null the query sends an empty order string.
	 */
	private OrderItem currOrderItem;
	private Spinner orderSp;
	private ArrayAdapter<String> orderAdapter;
	private List<OrderItem> orderItemList;
	
	private TextView keywordEt;
	private CheckBox searchCk;
	private Button searchBtn;
	
	//查询状态条
	private View messageBar;
	private TextView messageTv;
	
	private TalnolinListView listView1;
	protected List<Diningstore> storeList;
	private DiningStoreAdapter storeAdapter;
	/**
	 * Number of stores the last successful request returned; a value below 20 hides the next-page
	 * button.
	 */
	private int lastGetCnt = 0;
	/**
	 * Logo bitmaps keyed by full image URL, filled by the image loader callback and read before
	 * starting a new load.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_dinning);
		setTitleLeftClickable(true);
		setTitle("餐饮美食");
		
		// Created before initListView1 so the adapter and this activity share the same list
		// object.
		storeList = new ArrayList<Diningstore>();
		
		areaCatalogList = new ArrayList<AreaCatalog>();
		areaSp = (Spinner) findViewById(R.id.areaSp);
		initAreaSp();
		// A spinner reports its initial selection through this listener, which then sets
		// currCatalog and runs the first query.
		areaSp.setOnItemSelectedListener(new AreaSpinnerSelectedListener());
		
		cuisineList = new ArrayList<Diningcate>();
		cuisineSp = (Spinner) findViewById(R.id.cuisineSp);
		initCuisineSp();
		cuisineSp.setOnItemSelectedListener(new CuisineSpinnerSelectedListener());
		
		keywordEt = (TextView) findViewById(R.id.keywordEt);
		searchBtn = (Button)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		
		orderItemList = new ArrayList<OrderItem>();
		orderSp = (Spinner)findViewById(R.id.orderSp);
		orderSp.setOnItemSelectedListener(new OrderSpinnerSelectedListener());
		initOrderSp();
		
		messageBar = findViewById(R.id.messageBar);
		messageTv = (TextView)findViewById(R.id.messageTv);
		
		localbar = (LocalBar)findViewById(R.id.localbar);
		positionText = (TextView)findViewById(R.id.positionText);
		positionRefresh = (Button)findViewById(R.id.positionRefresh);
		positionRefresh.setOnClickListener(this);
		this.initGps();
		
		listView1 = (TalnolinListView)findViewById(R.id.listView1);
		// Hidden until a request returns a full page of 20 stores.
		listView1.nextPageBtn.setVisibility(View.GONE);
		initListView1();
	}
	
	@Override
	public void buildCutomeTitle(){
		// Replaces the activity content with a custom title bar that also holds the search toggle.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        setContentView(R.layout.home);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.shop_title_bar);  
		titleTitleTv = (TextView) findViewById(R.id.title_title);
		titleLeftRl = (RelativeLayout) findViewById(R.id.title_left);
		titleLeftImg = (ImageView) findViewById(R.id.title_left_img);
		
		// searchCk is also read in getdiningStore to pick the empty-result message.
		searchCk = (CheckBox)findViewById(R.id.searchCk);
		final ImageView searchImg = (ImageView)findViewById(R.id.searchImg);
		searchCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					searchImg.setImageResource(R.drawable.title_arrow_up);
					findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
				}else{
					searchImg.setImageResource(R.drawable.title_arrow_down);
					findViewById(R.id.searchBar).setVisibility(View.GONE);
					// A keyword left in the closed bar is dropped, and the list reloads without it.
					if (!CommonUtils.isBlank(keywordEt.getText().toString())) {
						keywordEt.setText("");
						getdiningStore(currCatalog.getId(), 0, 0, 20);
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case(R.id.searchBtn):
			// A button search always restarts at row 0, so the current list is replaced instead of
			// extended.
			getdiningStore(currCatalog.getId(), 0, 0, 20);
			break;
		case(R.id.positionRefresh):
			localbar.initLocation(new OnLocationChangeListener(){
				@Override
				public void OnLocationChange(final int latitude,final int longitude) {
					// lat and lng are read by later queries, so they are set before the query
					// below is started.
					lat = latitude;
					lng = longitude;
					
					getdiningStore(currCatalog.getId(), 0, 0, 20);	
					
					positionText.setText("正在查询位置信息...");
					// Coordinates are saved as strings through putSetting together with the
					// looked-up name.
					putSetting(location_lat , ""+latitude);
					putSetting(location_lng , ""+longitude);
					DiningStoreActivity.this.findViewById(R.id.positionProgress).setVisibility(View.VISIBLE);
					DiningStoreActivity.this.findViewById(R.id.positionCurrent).setVisibility(View.GONE);
					//地址查询需要网络请求，放在子线程中执行
					//调用Handler
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params){
							String locationName = localbar.getLocationNameByLingTu(latitude,longitude);
							Message message = new Message();
							message.what= 20;
							message.obj = locationName;
							putSetting(location_name , locationName);
							messageHandler.sendMessage(message);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {}
					}.execute();
				}
			});
			break;
		default: break;
		}
	}
	
	private void initListView1(){
		storeAdapter = new DiningStoreAdapter(this.getApplicationContext(), 0, storeList,listView1);
		listView1.setAdapter(storeAdapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions are offset by one here: a tap at position 1 reads storeList index 0.
				Diningstore store = storeList.get(position-1);
				// Stores of message type "0" open a web page built from the server base URL and
				// the store id; any other type opens the detail screen with the whole store passed
				// as a Serializable.
				if("0".equals(store.getMessagetype())){
					String url = CommonUtils.serverBasePathUrl+"show.php?siteid=1&id="+store.getId();
					
					Intent intent = new Intent(context, WebViewActivity.class);
        			Bundle b = new Bundle();
        			b.putString("url", url);
        			b.putString("title", store.getName());
        			intent.putExtras(b);
        			startActivity(intent);
				}else{
					Intent intent = new Intent(context, DiningStoreDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("store", store);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		listView1.setOnNextPageListener(new TalnolinListView.OnRefreshListener() {
			@Override
			public void onRefresh(){
	        	// The next page starts where the list ends: with 40 stores loaded this requests
	        	// rows 40 to 59.
	        	getdiningStore(currCatalog.getId(), 0, storeList.size(), 20);
	        }
	    });
	}
	
	

	private void initAreaSp(){
		areaCatalogList.clear();
		// The "all areas" entry at index 0 keeps spinner positions equal to list indexes, so
		// position 3 maps to the third area from the dataset.
		areaCatalogList.add(0, new AreaCatalog(null,"全部区域"));
		areaCatalogList.addAll(GangzhouLifeApp.initDataset.getAreaCatalogs());
		
		String[] areas = new String[areaCatalogList.size()];
		for(int i=0;i<areaCatalogList.size();i++)
			areas[i] = areaCatalogList.get(i).getName();
		areaAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,areas);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSp.setAdapter(areaAdapter);
	}
	
	private void initCuisineSp(){
		cuisineList.clear();
		// Same index-0 "all" entry as the area list; its null id means the query carries no
		// cuisine filter.
		cuisineList.add(0,new Diningcate(null,"全部菜系"));
		cuisineList.addAll(GangzhouLifeApp.initDataset.getDiningcates());
		
		String[] cuisines = new String[cuisineList.size()];
		for(int i=0;i<cuisineList.size();i++)
			cuisines[i] = cuisineList.get(i).getName();
		cuisineAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,cuisines);
		cuisineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cuisineSp.setAdapter(cuisineAdapter);
	}
	
	private void initOrderSp(){
		orderItemList.clear();
		// The empty value is the default order; "discount" sorts by discount.
		orderItemList.add(new OrderItem("","默认排序"));
		orderItemList.add(new OrderItem("discount","折扣高低"));
		
		String[] orders = new String[orderItemList.size()];
		for(int i=0;i<orderItemList.size();i++)
			orders[i] = orderItemList.get(i).getLabel();
		orderAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,orders);
		orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orderSp.setAdapter(orderAdapter);
	}
	
	/**
	 * Every caller in this class passes distance 0 and limitrow 20. Without a network connection
	 * only a toast is shown and the list stays unchanged.
	 */
	public void getdiningStore(final Integer areaid,final Integer distance,final int startrow,final int limitrow){
		if(!CommonUtils.isNetworkAvailable(context)){
        	Toast.makeText(context, "找不到可用的网络联接", Toast.LENGTH_SHORT).show();
    	}else{
    		listView1.changeStateToRefreshing();
    		new AsyncTask<Void, Void, Void>(){
				// Stays null when the request throws, so onPostExecute leaves the list untouched.
				private List<Diningstore> page;
				@Override
				protected Void doInBackground(Void... params) {
					try{
						// Filters are read when the task runs, not when it is created, so a quick
						// second spinner change is already included.
						String order = "";
						if(currOrderItem!=null)
							order = currOrderItem.getValue();
						Integer cuisineid = null;
						if(currCuisine!=null)
							cuisineid = currCuisine.getId();
						
						GanzhouLifeServices svr = new GanzhouLifeServices();
						GetdiningStoreResponse response = svr.getdiningStore(areaid, cuisineid, distance,lat,lng,startrow,limitrow,keywordEt.getText().toString(),order);
						// On failure this line is skipped and lastGetCnt keeps the previous count,
						// which still decides the next-page button.
						lastGetCnt = response.getDiningstores().size();
						page = response.getDiningstores();
					}catch(Exception e){
						e.printStackTrace();
						//发送消息
						Message message = new Message();
						message.what= -1;
						// what -1 makes messageHandler show a connection-failure toast.
						messageHandler.sendMessage(message);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result){
					// storeList changes here, on the main thread, where the list reads it. A start
					// row of 0 is a new query and replaces the list; any other start row appends a
					// further page.
					if(page!=null){
						if(startrow==0)
							storeList.clear();
						storeList.addAll(page);
					}
					// An empty list shows the keyword message only while the search bar is open;
					// otherwise a general "nothing found" message.
					if(storeList.size()<=0){
						if(searchCk.isChecked()){
							messageTv.setText("未搜索到含\""+keywordEt.getText()+"\"的信息，请重新输入");
							messageBar.setVisibility(View.VISIBLE);
						}else{
							messageTv.setText("未找到相关信息");
							messageBar.setVisibility(View.VISIBLE);
						}
					}else{
						messageBar.setVisibility(View.GONE);
					}
					// The adapter wraps storeList itself, so this refresh is enough to show the
					// new rows.
					storeAdapter.notifyDataSetChanged();
		        	listView1.onRefreshComplete();
		        	// The cut-off of 20 equals the page size every caller requests: 20 results
		        	// show the button, 7 hide it.
		        	if(lastGetCnt<20)
		    			listView1.nextPageBtn.setVisibility(View.GONE);
		    		else
		    			listView1.nextPageBtn.setVisibility(View.VISIBLE);
				}
    		}.execute();
    	}
	}
	
	class AreaSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			// The spinner position indexes areaCatalogList directly because both follow the same
			// order.
			currCatalog = areaCatalogList.get(position);
			getdiningStore(currCatalog.getId(), 0, 0, 20);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	class CuisineSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			currCuisine = cuisineList.get(position);
			// A cuisine change keeps the current area and restarts from row 0.
			getdiningStore(currCatalog.getId(), 0, 0, 20);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	class OrderSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			currOrderItem = orderItemList.get(position);
			// A sort change also restarts from row 0, so the sorted results replace the old list.
			getdiningStore(currCatalog.getId(), 0, 0, 20);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	/**
	 * Pairs the value sent to the service with the label shown in the sort spinner.
	 */
	class OrderItem{
		private String value;
		private String label;
		
		public OrderItem(){}
		
		public OrderItem(String value,String label){
			this.value = value;
			this.label = label;
		}

		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
	}
	
	
    class DiningStoreAdapter extends ArrayAdapter<Diningstore> { 
    	List<Diningstore> storeList;
    	private LayoutInflater inflater;
    	private ListView listView;

    	private SyncImageLoader syncImageLoader;
    	
    	public DiningStoreAdapter(Context context, int textViewResourceId, List<Diningstore> objects,ListView listView) {
    		super(context, textViewResourceId, objects);
    		// Holds the same list object as the activity's storeList.
    		storeList = objects;
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		this.listView = listView;
    		//图片缓存大小按屏幕宽高各三分之一计算
        	int width = getWindow().getWindowManager().getDefaultDisplay().getWidth()/3;
        	int height = getWindow().getWindowManager().getDefaultDisplay().getHeight()/3;
        	syncImageLoader = new SyncImageLoader(width*height);
    	}
    	
    	@Override 
    	public View getView(int position, View convertView, ViewGroup parent) { 
    		// Direct index into the shared list; the one-row offset applies only to click
    		// positions.
    		final Diningstore store = storeList.get(position); 
    		if (convertView == null) { 
	    		convertView = inflater.inflate(R.layout.shop_dining_item, null); 
    		}
    		
    		TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
    		TextView addressTv = (TextView) convertView.findViewById(R.id.addressTv);
    		final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
    		TextView discountTv = (TextView) convertView.findViewById(R.id.discountTv);
    		TextView cuisineTv = (TextView) convertView.findViewById(R.id.cuisineTv);
    		
    		nameTv.setText(store.getName());
    		
    		if(!CommonUtils.isBlank(store.getAddress())){
    			// The region name is shown only when the address is not blank; otherwise the line
    			// is empty.
    			addressTv.setText(store.getRegionname()+" "+store.getAddress());
    		}else{
    			addressTv.setText("");
    		}
    		cuisineTv.setText(store.getCuisine());
    		// The final text is the cuisine alone, or the cuisine followed by the features when
    		// the store has any.
    		if(!CommonUtils.isBlank(store.getFeatures())){
    			cuisineTv.setText(store.getCuisine()+" 环境特色:"+store.getFeatures());
    		}else{
    			cuisineTv.setText(store.getCuisine());
    		}
    		
    		if(!CommonUtils.isBlank(store.getDiscount())){
    			discountTv.setText(store.getDiscount());
    		}else{
    			discountTv.setText("");
    		}
    		
    		// The row's position is its tag, so the image callback can find this row again by
    		// position.
    		convertView.setTag(Integer.valueOf(position));
    		if(CommonUtils.isBlank(store.getStorelogo())){
    			imageView.setImageResource(R.drawable.placeholder_empty);
    		}else{
    			final String imageUrl = CommonUtils.serverBasePathUrl + store.getStorelogo();
    			// A cached bitmap is set at once; otherwise the row shows the placeholder until the
    			// loader calls back.
    			Bitmap bitmap = imagesCache.get(imageUrl);
    			if(bitmap==null){
    				imageView.setImageResource(R.drawable.placeholder_empty);
    				// The load is keyed by position; the callback below looks up the row by that
    				// tag when the image arrives.
    				syncImageLoader.loadImage(position,imageUrl, new SyncImageLoader.OnImageLoadListener(){
    					@Override
    					public void onImageLoad(Integer tag, Bitmap image) {
    						//遍历listView，获得imageView	
    						View view = listView1.findViewWithTag(tag);
    						if (view != null) {
    							ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
    							if(iv!=null){
    								iv.setImageBitmap(image);
    								// Only images that reached a visible row go into imagesCache;
    								// a later getView for the same URL then skips the loader.
    								imagesCache.put(imageUrl, image);
    							}
    						}
    					}
    					@Override
    					public void onError(Integer tag) {}
    				});
    			}else{
    				imageView.setImageBitmap(bitmap);
    			}
    		}
    		return convertView;
    	}
    }
    
    //-------------------------定位跟踪----------------------------
    public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            // Message codes come from this class: 20 carries the place name from the position
            // refresh, -1 marks a failed store request.
            switch (msg.what) {
                case 20:
                	if(msg.obj!=null){
	                    positionText.setText(""+msg.obj);
                	}else{
                		// A null name means the lookup gave nothing; either way the spinner is
                		// swapped back for the position text.
                		positionText.setText("没有获取到当前位置");
                	}
                	findViewById(R.id.positionProgress).setVisibility(View.GONE);
					findViewById(R.id.positionCurrent).setVisibility(View.VISIBLE);
                    break;
                case -1:
                	// An exception from showing the toast is caught and ignored.
                	try{
	                	Toast.makeText(getApplicationContext(), "无法连接到服务，请检查网络连接是否可用", Toast.LENGTH_SHORT).show();
                	}catch(Exception e){
                		//do nothing
                	}
                    break;
                default:break;
            }
        }
    };
}
