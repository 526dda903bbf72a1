package com.belmeno.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;

import com.belmeno.common.CommonStateParams;
import com.belmeno.db.DBSaveManager;

public class BillingHelper {
	
	private Handler _handler = new Handler();
	private Activity activity;
	
	public BillingHelper(Activity activity) {
		this.activity = activity;
	}
	
	
	// Debug tag, for logging
	static final String TAG = "GIP_My_Impl";

	// SKU for the premium upgrade
	static final String SKU_ENTITLED = "pritetia_upgrade";
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;


	// The helper object
	IabHelper mHelper;
	
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
			
	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Sets the stored PURCHASE_COMPLETED flag from the owned SKU; with no purchase found the
	    // flag is left unchanged.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	      if (result.isFailure()) {
	         complain("Failed to query inventory: " + result);
	         return;
	       }
	      	      
	      // Do we have the premium upgrade?
		 if(inventory.hasPurchase(SKU_ENTITLED)){
	    	 //PURCHASED 
	    	 try{
	    		// When BILLING_CONSUME is set, the owned item is consumed so it can be bought
	    		// again, and the paid state is cleared.
	    		if(CommonStateParams.BILLING_CONSUME){
	    			mHelper.consumeAsync(inventory.getPurchase(SKU_ENTITLED), null);
	    			CommonStateParams.LEAVE_CHECKFOR_PAID = false;
	    			DBSaveManager.saveBoolean("PURCHASE_COMPLETED", false);
	    		}else{
	    			CommonStateParams.LEAVE_CHECKFOR_PAID = true;
	    			DBSaveManager.saveBoolean("PURCHASE_COMPLETED", true);
	    		}
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    	 }
	     }
	      
	   }
	 };
	 
	 // Callback for when a purchase is finished
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            
	            if (result.isFailure()) {
	                // Response code 7 means the item is already owned; the inventory query
	                // restores the paid state instead of treating it as a plain failure.
	                if(result.mResponse==7){//item already owned by this user
				    	// restore the entitlement from the signed purchase in the inventory
				    	if (mHelper != null) {
				    		mHelper.queryInventoryAsync(mGotInventoryListener);
				    	}
				    	
				    	alert("You have already Purchased this earlier");	    
	                }
	                // Every other failure, including a cancelled flow, returns without any message
	                // or state change.
	                return;
	            }

	            if (purchase.getSku().equals(SKU_ENTITLED)) {
			    	CommonStateParams.LEAVE_CHECKFOR_PAID = true;
			    	DBSaveManager.saveBoolean("PURCHASE_COMPLETED", true);
			    	Runnable r = new Runnable(){
							@Override
							public void run() {
								activity.finish();
							}    	
			    	} ;
			    	Thread h = new Thread(r);
			    	// This sleep runs on the calling thread, so the purchase callback blocks for
			    	// one second before the finish thread starts.
			    	try{Thread.sleep(1000);}catch(Exception e){}
			    	h.start();
	            					    	
	            }
	           	            
	        }
	    };
	 
	 /**
	  * Must run before initiatePurchase or handleActivityResult, which use mHelper; the inventory
	  * query starts only after setup succeeds.
	  */
	 public void initiateBilling(){
		// Create the helper, passing it our context and the public key to verify signatures with
	        mHelper = new IabHelper(activity, base64EncodedPublicKey);
	        
	        // enable debug logging (for a production application, you should set this to false).
	        mHelper.enableDebugLogging(true);
	        
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                if (!result.isSuccess()) {
	                    complain("Problem setting up in-app billing: " + result);
	                    return;
	                }
	                
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
	 }
	 
	 public void initiatePurchase(){
		 
		 Thread t = new Thread(){
			 public void run(){
				if (mHelper != null) {		    	
		    		// wait until no other async operation is in progress
		    		while(mHelper.mAsyncInProgress){
				    	;
				    }

		    		// The purchase flow is launched through the handler so it runs on the thread
		    		// that created this object.
		    		_handler.post(new Runnable(){
						@Override
						public void run() {
				    		mHelper.launchPurchaseFlow(activity, SKU_ENTITLED, RC_REQUEST,
									            	mPurchaseFinishedListener);
		    								}
						});
		    	}
				 
			 }		 
		 };
	
		 
		 
		 t.start();
		 
		 	 
	 }
	 
	 public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {		 
		 // pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
	 }
	 public void onDestroy(){
        if (mHelper != null){ 
        	mHelper.dispose();
        }
        // Clearing mHelper makes initiatePurchase do nothing after destroy.
        mHelper = null;
        
	}
	 
	void complain(String message) {
	      alert("Error: " + message);
	 }
	 
	 void alert(String message) {
	    	AlertDialog.Builder bld = new AlertDialog.Builder(activity);
	        bld.setMessage(message);
	        bld.setNeutralButton("OK", null);
	        // Skips the dialog when the activity is finishing, so no dialog is shown for a closing
	        // activity.
	        if(!activity.isFinishing())
	        	bld.create().show();
	   }
	 

}
