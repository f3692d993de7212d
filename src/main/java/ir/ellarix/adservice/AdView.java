/*
 * Displays one entry for an ad place id, chosen from a list fetched with Ad.load and kept in
 * static maps shared by every instance, refreshed once two hours old. After a fetch, buildTimeLine
 * expands the list into weighted slots and showAd picks the slot for mLocationInList, applying
 * background color, tiled background image, the optional adad area and the main image. The layout
 * stays hidden until the image arrives or the adad area is shown. Tapping the image runs the
 * entry's URI as a dial, email or browser intent.
 */
package ir.ellarix.adservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.ellarix.adservice.listener.AdListGotListener;
import ir.ellarix.adservice.listener.ImageGotListener;
import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AdView extends RelativeLayout implements View.OnClickListener {

    /**
     * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
     */
    private static final long MAX_MEMORY_CACHE = 1000 * 60 * 60 * 2;
    private static final int ADAD_CACHE_COUNT = 3;

    /**
     * These maps are static, so views with the same place id share one fetched list, one timeline
     * and one ceiling; mAdMapLifeTime records when each list was stored.
     */
    private static HashMap<String, Long> mAdMapLifeTime=new HashMap<String, Long>();
    private static HashMap<String, ArrayList<Ad>> mAdMap=new HashMap<String, ArrayList<Ad>>();
    private static HashMap<String, HashMap<Integer,Ad>> mAdsTimeline=new HashMap<String, HashMap<Integer,Ad>>();
	/**
	 * Total slot count of each place's timeline, used as the modulus when picking a slot.
	 */
	private static HashMap<String,Integer> mAdTimelineCilling=new HashMap<String,Integer>();
	private ImageView mImgView;
	private int mWidth = 0;
	private int mHeight = 0;
    private Context mContext;
    ArrayList<View> adViews=new ArrayList<View>();
    private RelativeLayout mRlAdContainer;
    private RelativeLayout mRlAdadContainer;
    private RelativeLayout mLlAdParent;
    private static ArrayList<View> mAdadMap=new ArrayList<View>();
    /**
     * Stays -1 for views built from XML unless locationInList sets it; the modulo in showAd maps
     * -1 to the last slot.
     */
    int mLocationInList = -1;
    private String mPlaceId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributeSets(attrs);
        construct(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributeSets(attrs);
        construct(context);
    }

    /**
     * Skips the place id checks done for XML-built views, so pid is used as given.
     */
    public AdView(Context context,String pid,int location,int adWidth,int adHeight){
        super(context);
        mPlaceId = pid;
        mHeight = adHeight;
        mWidth = adWidth;
        mLocationInList=location;
        construct(context);
    }

    /**
     * Keeps the last ad_place_id attribute found; it must be present and exactly 40 characters or
     * an IllegalArgumentException ends construction.
     */
    public void extractAttributeSets(AttributeSet attrs){
        for (int i=0 ;i<attrs.getAttributeCount();i++){
            if(attrs.getAttributeName(i).equals("ad_place_id")){
                mPlaceId=attrs.getAttributeValue(i);
            }
        }

        if(mPlaceId == null)
            throw new IllegalArgumentException("ad_place_id  should contains ad place id");
        if(mPlaceId.length() != 40)
            throw new IllegalArgumentException("ad_place_id   is not a valid ad place id");
    }

    private void construct(Context context){
        mContext=context;
        // Views must exist before the click listener is attached and before downloadAds, whose
        // showAd touches them.
        initViews();
        mImgView.setOnClickListener(this);
        downloadAds();
    }

    private void initViews(){
        // With this as root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search the inflated children.
        mRlAdContainer=(RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.ad_layout, this);
        mRlAdadContainer = (RelativeLayout)mRlAdContainer.findViewById(R.id.ad_Layout_adad_adContainer);
        mLlAdParent = (RelativeLayout)mRlAdContainer.findViewById(R.id.ad_Layout_ad_adContainer);
        mImgView =(ImageView)mRlAdContainer.findViewById(R.id.ad_ellarix);
        mRlAdContainer.setVisibility(GONE);
    }

	@Override
	public void onClick(View v) {
        if (mImgView.getId() == v.getId()) {
           handleAdClick();
        }

	}

    private void handleAdClick(){
        // Assumes this place's timeline is built; the same wrap-around index as showAd makes the
        // clicked entry the shown one.
        int cilling=  mAdTimelineCilling.get(mPlaceId);
        Ad ad=mAdsTimeline.get(mPlaceId).get((mLocationInList%cilling + cilling) % cilling);

        if(ad != null) {
            AdUri uri = ad.getDefaultUri();
            if (uri != null) {
                // For an ADAD default, the loop keeps the last URI whose id is not the same
                // reference as the default's and runs that; if none, nothing happens.
                if (uri.getType() == AdUri.UriType.ADAD) {
                    AdUri ourServiceAd = null;
                    for (AdUri tmpUri : ad.getAdUris()) {
                        if (tmpUri.getId() != uri.getId()) {
                            ourServiceAd = tmpUri;
                        }
                    }

                    if (ourServiceAd != null) {
                        runUriAction(ad, ourServiceAd);
                    }
                } else {
                    runUriAction(ad, uri);
                }
            }

        }
    }

    private  void runUriAction(Ad ad,AdUri uri){
        // UNKNOWN and ADAD types fall through with no action.
        switch (uri.getType()){
            case TELEPHONE:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel", uri.getUri(), null));
                mContext.startActivity(Intent.createChooser(dialIntent, mContext.getResources().getString(R.string.telephone)));
                break;
            case EMAIL:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto",uri.getUri(), null));
                mContext.startActivity(Intent.createChooser(emailIntent,mContext.getResources().getString(R.string.email)));
                break;
            case WEBSITE:
            	String url=uri.getUri() + "?pid=" + ad.getPid();
                Intent webIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                mContext.startActivity(webIntent);
                break;
        }
    }

	private synchronized void downloadAds() {

        // Fetches when this place has no list, no timestamp, or a list at least MAX_MEMORY_CACHE
        // old; otherwise reuses the cached list and timeline. A failed fetch is only logged and
        // the view stays hidden.
        if(!mAdMap.containsKey(mPlaceId) || !mAdMapLifeTime.containsKey(mPlaceId) || mAdMapLifeTime.get(mPlaceId) + MAX_MEMORY_CACHE <= System.currentTimeMillis()) {
	        Ad.load(mContext, mPlaceId, new AdListGotListener() {
	
	                    @Override
	                    public void onSuccess(ArrayList<Ad> adList) {

                            mAdMap.put(mPlaceId, adList);
                            mAdMapLifeTime.put(mPlaceId, System.currentTimeMillis());
                            buildTimeLine();
                            showAd();
	                    }
	
	                    @Override
	                    public void onError(Throwable t) {
	                        Logg.printStackTrace(t);
	
	                    }
	                }
	        );
        }else
            showAd();

	}
	
	public void locationInList(int arrayPosition){
		mLocationInList = arrayPosition;
	}
	
	/**
	 * Each list item fills as many consecutive slots as its getWeight() value. Example: weights 2
	 * and 1 give slots 0 and 1 to the first item, slot 2 to the second and a ceiling of 3; an
	 * empty list leaves the previous timeline in place.
	 */
	public void buildTimeLine(){
		Ad a;
		HashMap<Integer, Ad> timeline = new HashMap<Integer, Ad>();
        if(mAdMap.get(mPlaceId).size() == 0)
            return;
        int i=0;
        for(int k=0; k<mAdMap.get(mPlaceId).size();k++){
        	for (int w = 0; w < mAdMap.get(mPlaceId).get(k).getWeight(); w++)
        		timeline.put(i++, mAdMap.get(mPlaceId).get(k));
			Logg.i("zczczc" + mPlaceId + "  i  " + i +"     k "+ k + "  weight " + mAdMap.get(mPlaceId).get(k).getWeight());
        }
        
        mAdTimelineCilling.put(mPlaceId, i);
        mAdsTimeline.put(mPlaceId, timeline);
		
		for (int w = 0; w < i; w++) {
			a = timeline.get(w);
			String s = (a == null)? "null" : a.getTitle();
			Logg.i("zczczc " + mPlaceId + "  TimeLine  " + w + "  " + s);
		}

	}

    private void showAd() {
    	if (mAdMap.get(mPlaceId).size() == 0)
            return;
        int cilling = mAdTimelineCilling.get(mPlaceId);
        // The double modulo keeps the index in 0..ceiling-1 for negative positions too: with
        // ceiling 3, position 4 gives slot 1 and position -1 gives slot 2.
        Ad ad = mAdsTimeline.get(mPlaceId)
                .get((mLocationInList % cilling + cilling) % cilling);
        
        if (ad == null) {
        		this.mRlAdContainer.setVisibility(View.GONE);
        		return;
        	}
        
        	// An entry whose getDeadTime() has passed is skipped without hiding or changing the
        	// view.
        	if(ad.getDeadTime() < System.currentTimeMillis())
        		return;
        	
        	this.setAdBackgroundColor(ad.getBackcolor());
        	this.downloadAdBackgroundPattern(ad);
            AdUri aduri = ad.getDefaultUri();
            boolean isAdadVisible = false;
            if(aduri != null)
            	isAdadVisible = aduri.getUri().equals("adad");
            
            this.changeAdadLayoutHeight(isAdadVisible);
	        downloadAdImage(ad);

    }
    
    private void downloadAdImage(Ad ad){
    	AdMedia admedia = ad.getDefaultMedia();

        if(admedia != null){
            admedia.download(mContext, mWidth, mHeight,new ImageGotListener() {

        		@Override
        		public void onSuccess(Bitmap bitmap) {
        			mImgView.setImageBitmap(bitmap);
        			mRlAdContainer.setVisibility(View.VISIBLE);
        		}
        		@Override
        		public void onError(Throwable t) {
        			Logg.printStackTrace(t);
        		}
        		});
        }
    }
    
    private void changeAdadLayoutHeight(boolean visible){
    	Logg.i("setAdadVisible   " + visible);
    	if(visible){
    		// Giving the adad area the view's height shows the outer layout at once, before the
    		// main image has loaded.
    		mRlAdadContainer.getLayoutParams().height = mHeight;
    		mRlAdContainer.setVisibility(VISIBLE);
    		setAdadView();
    	}else
    		mRlAdadContainer.getLayoutParams().height = 0;
    }
    
    
    private  void setAdadView(){
    	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.FILL_PARENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	
    	RelativeLayout tmpAdad;
    	
    	// Until the static pool holds ADAD_CACHE_COUNT views a new one is inflated; after that a
    	// random pooled view is detached from whichever container holds it and moved into this
    	// one.
    	if(mAdadMap.size() < ADAD_CACHE_COUNT){
    		tmpAdad=(RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.adad_layout, null);
    		mAdadMap.add(tmpAdad);
    		mRlAdadContainer.addView(tmpAdad,params);
    	}else{
    		Random rnd = new Random();
            tmpAdad = (RelativeLayout) mAdadMap.get(rnd.nextInt(ADAD_CACHE_COUNT));
    		((RelativeLayout)tmpAdad.getParent()).removeView(tmpAdad);
    		mRlAdadContainer.addView(tmpAdad,params);
    	}
    }
    
    private void setAdBackgroundColor(int backcolor){
    	mLlAdParent.setBackgroundColor(backcolor);
    }
    
    private void downloadAdBackgroundPattern(Ad ad){
    	// Without a background image only the color set earlier applies; the tiled bitmap is set
    	// only when the fetch returns non-null.
    	if(ad.getBackImage()!=null){
            CacheUtil cacheUtil = ((GlobalApplication) mContext
                    .getApplicationContext()).getCacheUtil();
            cacheUtil.GET_BITMAP(ad.getBackImage(),
                    new BitmapGotListener() {

                        @Override
                        public void onSuccess(Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                setAdBackgroundPattern(bitmap);
                            }
                        }

                    });
    	}
    }
    private void setAdBackgroundPattern(Bitmap b){
    	Logg.i("ad back pattern   " + b.getHeight());
    	BitmapDrawable bitmepDrawable = new BitmapDrawable(getResources(), b);
    	// Repeating in both directions tiles the bitmap across the area instead of stretching it.
    	bitmepDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	mLlAdParent.setBackgroundDrawable(bitmepDrawable);
    }
}
