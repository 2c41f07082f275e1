/*
 * Runs the whole app screen by stacking four layouts (main menu, puzzle type, picture grid, game)
 * and showing one at a time through SetVisibility, while onBackPressed walks back through them one
 * step at a time. A picture comes from the img/ assets, the camera or the gallery; it is scaled to
 * the game view's height, handed to MainView, and a second later MainView.OpenFigure is called.
 * MainView reports a solved puzzle through onFinish, which loads the next asset picture or returns
 * to the grid. The same grid also serves a wallpaper mode, and the activity handles background
 * music, a rating prompt on every thirtieth launch and a banner in the game layer.
 */
package com.talvavik.puzzle.anime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class StartActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,onStateChangeListener{
	
	/**
	 * Game view placed inside gameRL; its mainBMP, maskBMP, pzNum and use_images are set here
	 * before OpenFigure runs.
	 */
	public MainView mView;	
	RelativeLayout mainRL,typeRL,selectRL,gameRL;
	Button btn_rate,btn_start,btn_options,btn_set,btn_more,btn_tw,
	btn_t1,btn_t2,btn_t3,btn_t4,btn_t5,btn_t6,btn_t7,btn_t8,btn_foto,btn_galery,btn_select;
	final int CAMERA_REQUEST = 1;
	final int ACTIVITY_SELECT_IMAGE = 2;
	
	/**
	 * When true, tapping a grid picture sets it as wallpaper instead of starting a puzzle, the
	 * camera and gallery buttons are hidden, and back from the grid goes straight to the main
	 * menu.
	 */
	boolean set_wallpaper;
	
	/**
	 * Asset file names under img/, indexed both by grid position and by mView.pzNum.
	 */
	public static ArrayList<String > pzNames = new ArrayList<String>();
	public static boolean loadingFG = false;

	public int start_pz=0,max_pz=0,puzzle_type=0;
	public String puzzle_name="";	
	public int [] FigureNames = new int[20];
    Context mContext;	
	GridView mPictGrid;
	/**
	 * Background music player; it is null whenever music is not set up, because onPause releases
	 * it and onResume builds a new one.
	 */
	MediaPlayer mMediaPlayer = null;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Runs on every onCreate, so the launch counter also grows when the activity is
		// re-created.
		RateDialog();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		util.c=this;
		mContext=this;
		
		
		
		// At start only the main menu is visible; the other three layers are GONE until
		// SetVisibility or btn_start shows them.
		mainRL=(RelativeLayout) findViewById(R.id.mainRL);
		mainRL.setVisibility(View.VISIBLE);
		
		typeRL=(RelativeLayout) findViewById(R.id.typeRL);
		typeRL.setVisibility(View.GONE);
		
		selectRL=(RelativeLayout) findViewById(R.id.selectRL);
		selectRL.setVisibility(View.GONE);
		
		gameRL=(RelativeLayout) findViewById(R.id.gameRL);
		gameRL.setVisibility(View.GONE);
		
		mPictGrid = (GridView) findViewById(R.id.pictView);
		mPictGrid.setOnItemClickListener(this);
		
		btn_start=(Button)findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		
		btn_options=(Button)findViewById(R.id.btn_options);
		btn_options.setOnClickListener(this);
		
		btn_rate=(Button)findViewById(R.id.btn_rate);
		btn_rate.setOnClickListener(this);
		
		btn_tw=(Button)findViewById(R.id.btn_tw);
		btn_tw.setOnClickListener(this);
		
		btn_set=(Button)findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		set_wallpaper=false;	
		
		btn_more=(Button)findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		
		
		btn_t1=(Button)findViewById(R.id.btn_t1);
		btn_t1.setOnClickListener(this);
		btn_t2=(Button)findViewById(R.id.btn_t2);
		btn_t2.setOnClickListener(this);
		btn_t3=(Button)findViewById(R.id.btn_t3);
		btn_t3.setOnClickListener(this);
		btn_t4=(Button)findViewById(R.id.btn_t4);
		btn_t4.setOnClickListener(this);
		btn_t5=(Button)findViewById(R.id.btn_t5);
		btn_t5.setOnClickListener(this);
		btn_t6=(Button)findViewById(R.id.btn_t6);
		btn_t6.setOnClickListener(this);
		btn_t7=(Button)findViewById(R.id.btn_t7);
		btn_t7.setOnClickListener(this);
		btn_t8=(Button)findViewById(R.id.btn_t8);
		btn_t8.setOnClickListener(this);
		   

		btn_foto=(Button)findViewById(R.id.btn_foto);
		btn_foto.setOnClickListener(this);
		btn_galery=(Button)findViewById(R.id.btn_galery);
		btn_galery.setOnClickListener(this);

		// Runs before the background pictures below pick random entries from pzNames.
		util.makeList();

		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The view reports back to this activity through onTouch and onFinish once the listener is
		// set.
		mView = new MainView(this);
		mView.Clear();
		mView.SetStateChangeListener(this);
		gameRL.addView(mView);
		
		
	    
		try {
			// pzNames must not be empty here, since Random.nextInt(0) throws. The main menu and
			// type screen each get their own random pick, so they can show the same picture.
			InputStream is = mContext.getAssets().open("img/"+ pzNames.get(new Random().nextInt(pzNames.size())));
			mainRL.setBackgroundDrawable(Drawable.createFromStream(is, ""));
			is.close();
			is = mContext.getAssets().open("img/"+ pzNames.get(new Random().nextInt(pzNames.size())));
			typeRL.setBackgroundDrawable(Drawable.createFromStream(is, ""));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The banner is added to gameRL, so it appears only while a puzzle is on screen.
		AdsenceADD();
	}
	
   
	/**
	 * Codes are 0 main menu, 1 puzzle type, 2 picture grid and 3 game. Every other layer is first
	 * made INVISIBLE and then the chosen one is shown; for example SetVisibility(2) with
	 * set_wallpaper true shows the grid with the camera and gallery buttons hidden.
	 */
	void SetVisibility(int type)
	{
		if(type!=0)
			mainRL.setVisibility(View.INVISIBLE);
		
		if(type!=1)
			typeRL.setVisibility(View.INVISIBLE);
		
		if(type!=2)
			selectRL.setVisibility(View.INVISIBLE);
		
		if(type!=3)
			gameRL.setVisibility(View.INVISIBLE);
		

		if(type==0)
			mainRL.setVisibility(View.VISIBLE);
		
		if(type==1)
			typeRL.setVisibility(View.VISIBLE);
		
		if(type==2)
		{			
			if(set_wallpaper)	
			{
				btn_foto.setVisibility(View.INVISIBLE);
				btn_galery.setVisibility(View.INVISIBLE);
			}
			else
			{
				btn_foto.setVisibility(View.VISIBLE);
				btn_galery.setVisibility(View.VISIBLE);
			}
		
			// A fresh adapter is attached each time because starting a game or opening the camera
			// or gallery sets the grid's adapter to null.
			mPictGrid.setAdapter(new ImageAdapter(mContext));
			selectRL.setVisibility(View.VISIBLE);
		}
		
		if(type==3)
			gameRL.setVisibility(View.VISIBLE);

		
	}
	

	
	@Override
	public void onBackPressed() {
		// Layers are checked in menu order, and the first visible one decides the step back; a
		// layer that is GONE counts as hidden just like INVISIBLE.
		if(mainRL.getVisibility()==View.VISIBLE)
			super.onBackPressed();
		else if(typeRL.getVisibility()==View.VISIBLE)
			SetVisibility(0);
		else if(selectRL.getVisibility()==View.VISIBLE)
		{
			// Wallpaper mode skipped the type screen on the way in, so back leads to the main
			// menu.
			if(set_wallpaper)
				SetVisibility(0);
			else
				SetVisibility(1);
		}
		else if(gameRL.getVisibility()==View.VISIBLE)
		{
			// A solved puzzle returns to the grid at once; an unsolved one first asks for
			// confirmation.
			if(mView.puzzle_finish)
			{
				SetVisibility(2);
				mView.Clear();
			}
			else
				BackPressedDialog();
		}
		else
			super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // Re-attaches the grid's adapter after returning from another activity, such as the camera
        // or gallery, which were started with the adapter removed.
        mPictGrid.setAdapter(new ImageAdapter(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();	                
			mMediaPlayer.release();
			mMediaPlayer=null;
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The play_mus setting (default true) is read on every resume, so a change made in
		// PreferencesActivity applies when the user comes back.
		mView.mus_fg=mView.mPreferences.getBoolean("play_mus", true);		
		if(mView.mus_fg)
		{
			  if (mMediaPlayer != null) {
				  mMediaPlayer.start();
		        } else {
				mMediaPlayer = MediaPlayer.create(this,R.raw.fon);            
				// MediaPlayer.create returns null when the player cannot be created, so the music
				// is then skipped.
				if (mMediaPlayer != null) {
					mMediaPlayer.setLooping(true);
					mMediaPlayer.setVolume(0.5f,0.5f);
					mMediaPlayer.start();	                
				}
		        }
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, final int position,
			long id) {
		// position indexes pzNames, because the grid has one cell per name.
		if (set_wallpaper)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.set_wallpaper));
			builder.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
				 try {				 
					  InputStream is = mContext.getAssets().open("img/"+pzNames.get(position));								

					 // If the asset cannot be read, the error is only logged, and the dialog still
					 // closes and returns to the main menu.
					 getApplicationContext().setWallpaper(is);
					 is.close();				
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	
					dialog.cancel();
					SetVisibility(0);  
					
					
				}
			});
			
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

				 public void onClick(DialogInterface dialog, int id) {
			           
				        dialog.cancel();  
				   }
			});
			builder.create().show();  
		}
		else
		{
			  // The grid's adapter is detached and a collection requested before the full-size
			  // picture is decoded, so the thumbnails can be reclaimed.
			  mPictGrid.setAdapter(null);
			  System.gc();
			  mView.Clear();
			   try {				 
					  InputStream is = mContext.getAssets().open("img/"+pzNames.get(position));					
					Bitmap  getBMP = BitmapFactory.decodeStream(is);
					 is.close();					
					 // false marks an asset picture, which lets onFinish move on to the next one
					 // in pzNames.
					 mView.use_images=false;
					 mView.pzNum=position;
					 // The width keeps the aspect ratio at the view's height. For example, an
					 // 800x600 picture with mHeight 480 becomes 480*800/600 = 640 wide, so
					 // 640x480; integer division drops any fraction.
					 mView.mainBMP = Bitmap.createScaledBitmap(getBMP, (mView.mHeight * getBMP.getWidth())/getBMP.getHeight(), mView.mHeight,true);	
					 // The mask refers to the same bitmap object as mainBMP.
					 mView.maskBMP= mView.mainBMP;				
						getBMP.recycle();									
				} catch (IOException e) {
					e.printStackTrace();
				}
			   // The layer switch and redraw happen at once, while OpenFigure runs 1000 ms later
			   // on the view's message queue.
			   mView.postDelayed(new Runnable() {
				    public void run() {
				    	mView.OpenFigure();
				    }
				}, 1000);
				SetVisibility(3);	
		        mView.invalidate();		  
		}
		
	}
	
	
	/**
	 * Feeds the picture grid with one square thumbnail per entry in pzNames. getItem and getItemId
	 * carry no data, and imageDownloader loads each cell's image.
	 */
	public class ImageAdapter extends BaseAdapter {
		
	    private final ImageDownloader imageDownloader = new ImageDownloader(StartActivity.this);
		
	    public ImageAdapter(Context c) {
	        
	    }

	    public int getCount() {
	        return pzNames.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        // Recycled cells are reused, and only new ones create an ImageView.
	        if (convertView == null) {  
	        	
	            imageView = new ImageView(parent.getContext());
	        	
	        	
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        // The cell edge is the grid width minus util.convertDpToPixel(60), split four ways. If
	        // the grid is 900 wide and that call returns 180, each cell is (900-180)/4 = 180
	        // square; the result is written to the shared util.SAMPLE_SIZE on every call.
	        util.SAMPLE_SIZE=(int) ((mPictGrid.getWidth()-util.convertDpToPixel(60))/4);
	        imageView.setLayoutParams(new GridView.LayoutParams(util.SAMPLE_SIZE, util.SAMPLE_SIZE));
	        imageView.setAdjustViewBounds(false);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        imageView.setPadding(5, 5, 5, 5);
	        imageDownloader.download(pzNames.get(position), imageView);
	        return imageView;
	    }
	    
	    public ImageDownloader getImageDownloader() {
	    	return imageDownloader;
	    }
	    
	}	
	
	/**
	 * The chosen type is stored both here and in the view before the grid opens.
	 */
	void setPZtype(int type)
	{
		puzzle_type=type;
		mView.pztype=type;
		SetVisibility(2);
        mPictGrid.setAdapter(new ImageAdapter(this));
	}
	
	/**
	 * Each button has its own if, and a click matches at most one of them.
	 */
	public void onClick(View v) {
		if(v == btn_start)
		{
			// Clearing the flag ensures that pictures chosen after Start begin a puzzle. Making
			// mainRL GONE still counts as hidden for onBackPressed.
			set_wallpaper=false;
			mainRL.setVisibility(View.GONE);
			typeRL.setVisibility(View.VISIBLE);
		}
		if(v == btn_options)
		{
			startActivity(new Intent(this, PreferencesActivity.class));
		}
		if(v == btn_rate)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_link))));
		}
		if(v == btn_set)
		{
			// Wallpaper mode opens the grid directly and skips the puzzle type screen.
			set_wallpaper=true;
			SetVisibility(2);
	        mPictGrid.setAdapter(new ImageAdapter(this));
		}
		if(v == btn_more)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_link))));
		}
		if(v == btn_tw)
		{
			// The text and url query values come straight from string resources.
			String url_tw="https://twitter.com/share"+"?text=" + getString(R.string.tw_str)+
			"&url=" + getString(R.string.tw_rate_link);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_tw)));
		}
		if(v == btn_t1)
		{
			setPZtype(0);
		}
		if(v == btn_t2)
		{
			setPZtype(1);
		}
		if(v == btn_t3)
		{
			setPZtype(2);
		}
		
		if(v == btn_t4)
		{
			setPZtype(3);
		}
		
		if(v == btn_t5)
		{
			setPZtype(4);
		}
		
		if(v == btn_t6)
		{
			setPZtype(5);
		}
		if(v == btn_t7)
		{
			setPZtype(6);
		}
		
		if(v == btn_t8)
		{
			setPZtype(7);
		}
		if(v == btn_foto)
		{
			// The grid's adapter is dropped before the camera or gallery opens; onRestart attaches
			// a new one on return.
			mPictGrid.setAdapter(null);
			System.gc();		
      		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      		startActivityForResult(cameraIntent, CAMERA_REQUEST); 
		}
		if(v == btn_galery)
		{
			mPictGrid.setAdapter(null);
			System.gc();
			 Intent galleryIntent = new Intent(Intent.ACTION_PICK,
		                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
		}			
	}

    /**
     * Both sources mark the picture with use_images true, so onFinish goes back to the grid
     * instead of loading the next asset. Any result other than RESULT_OK, such as a cancel, closes
     * this whole activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == CAMERA_REQUEST) { 
    		if(resultCode == Activity.RESULT_OK){
    			mView.Clear();
       		 // With no output file given, the camera returns its picture as a small Bitmap under
       		 // the data extra.
       		 Bitmap getBMP= (Bitmap) data.getExtras().get("data");       		
	        if(getBMP!=null)
	        {
		        mView.use_images=true;
		        mView.mainBMP = Bitmap.createScaledBitmap(getBMP, (mView.mHeight * getBMP.getWidth())/getBMP.getHeight(), mView.mHeight,true);	
				 mView.maskBMP= mView.mainBMP;	
	         
				  mView.postDelayed(new Runnable() {
					    public void run() {
					    	mView.OpenFigure();
					    }
					}, 1000);
					SetVisibility(3);
					mView.invalidate();
	        } 
    	}
    	else
    		finish();
    	}
    	else if(requestCode == ACTIVITY_SELECT_IMAGE) {
            if(resultCode == Activity.RESULT_OK){
                
        		 mView.Clear();
                Uri selectedImage = data.getData();
                 String[] filePathColumn = {MediaStore.Images.Media.DATA}; 
                 // The returned Uri is turned into a file path through the MediaStore DATA column,
                 // and that file is then decoded.
                 Cursor cursor = getContentResolver().query(selectedImage,                          filePathColumn, null, null, null); 
                 cursor.moveToFirst(); 
              
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                 String filePath = cursor.getString(columnIndex); 
                 cursor.close();                 
        		 Bitmap getBMP = BitmapFactory.decodeFile(filePath);
        		 // If decoding fails, nothing changes: the game layer is not shown and OpenFigure
        		 // is not scheduled.
        		 if(getBMP!=null)
   	        {
        		 mView.use_images=true;
        		 mView.mainBMP = Bitmap.createScaledBitmap(getBMP, (mView.mHeight * getBMP.getWidth())/getBMP.getHeight(), mView.mHeight,true);	
     		 mView.maskBMP=  mView.mainBMP;	 
        		 if(mView.mainBMP!=null)
        		 {
        		 mView.postDelayed(new Runnable() {
				    public void run() {
				    	mView.OpenFigure();
				    }
				}, 1000);
             
					SetVisibility(3);		
			        mView.invalidate();	  
        		 }
        	 }
            }
            else 
        		finish();
        }
    	else
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Asks for confirmation before leaving an unsolved puzzle. Yes returns to the grid and clears
	 * the view, while no leaves the game as it is.
	 */
	public void BackPressedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.finish1));
		builder.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				SetVisibility(2);
				mView.Clear();
				dialog.cancel();
				
			}
		});
		
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			 public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();  
			   }
		});
		builder.create().show();
		
	}
	
	/**
	 * Adds one to the stored start_count on every call and opens RateActivity when the count is a
	 * multiple of 30, unless ns_rate is set. For example, launch 29 does nothing, while launch 30
	 * gives 30 % 30 == 0 and shows the prompt.
	 */
	public void RateDialog()
	{
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int start_cnt=mPreferences.getInt("start_count", 0);
		start_cnt++;
		SharedPreferences.Editor editor= mPreferences.edit();
		editor.putInt("start_count", start_cnt);
		editor.commit();
		if(start_cnt%30==0)
		{					
			if(mPreferences.getBoolean("ns_rate", false))
			return;	
			startActivity(new Intent(this, RateActivity.class));
			
		}
		
	}

	@Override
	public void onFinish() {
		// The next asset loads only for asset pictures that are not last. With 10 names and pzNum
		// 8, picture 9 loads; with pzNum 9, the test 9 < 9 fails and the grid returns.
		if(!mView.use_images &&mView.pzNum<pzNames.size()-1)
		{
			mView.Clear();
	         try {
				   mView.use_images=false;		
					mView.pzNum=mView.pzNum+1;
					   InputStream is = mContext.getAssets().open("img/"+pzNames.get(mView.pzNum));					
					   Bitmap  getBMP = BitmapFactory.decodeStream(is);
					   is.close();
					
					   mView.mainBMP = Bitmap.createScaledBitmap(getBMP, (mView.mHeight * getBMP.getWidth())/getBMP.getHeight(), mView.mHeight,true);	
					   mView.maskBMP= mView.mainBMP;	
					   getBMP.recycle();	
				} catch (IOException e) {
					
					e.printStackTrace();
				}
	         
	         mView.postDelayed(new Runnable() {
				    public void run() {
				    	mView.OpenFigure();
				    }
				}, 1000);
	     
	        // No SetVisibility call is needed because the game layer is already showing.
	        mView.invalidate();		
		}
		else
			SetVisibility(2); // back to the picture selection grid
	}

	/**
	 * Touches reported by the view need no action here.
	 */
	@Override
	public void onTouch() {
	}
	
	/**
	 * Builds a 320x50 banner and pins it to the bottom-left of the game layer, sizing its layout
	 * from 320 and 50 passed through util.convertDpToPixel.
	 */
	void AdsenceADD()
	{
    	AdView adView = new AdView(this,new AdSize(320, 50),"YOUR_ADMOB_PUBLISHER_ID");
    	AdRequest request = new AdRequest();
    	adView.loadAd(request);
	    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)util.convertDpToPixel(320)	, (int)util.convertDpToPixel(50));	           
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gameRL.addView(adView,layoutParams);            
	}

	

}
