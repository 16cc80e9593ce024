/*
 * Hosts the main screens. A footer fragment switches one container between My Media (grid or list,
 * per the stored user setting), My Groups, and a single group's media, and it also launches the
 * camera. Launch extras choose the first screen. While the activity is resumed, it binds to
 * GcmIntentService with a Messenger wrapping handler. Incoming notifications pass through
 * onNotification, which updates the database, the refresh flags and the shown fragment, and the
 * messenger returned by the binding carries unclaimed ones back. It also refreshes media on local
 * "picture_upload_msg" broadcasts, forwards orientation changes to the shown fragment, and reacts
 * to the application's login result.
 */
package com.torvotia.app.main.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.OrientationEventListener;

import com.torvotia.R;
import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;
import com.torvotia.api.requests.LoginResult;
import com.torvotia.app.camera.CameraActivity;
import com.torvotia.app.groups.Helpers.MyGroupsContentList;
import com.torvotia.app.groups.fragments.GroupFragment;
import com.torvotia.app.groups.fragments.GroupGridFragment;
import com.torvotia.app.groups.fragments.GroupGridListFragment;
import com.torvotia.app.groups.fragments.MyGroupsFragment;
import com.torvotia.app.main.CamraApplication;
import com.torvotia.app.media.MyMediaContentList;
import com.torvotia.app.media.MyMediaGridFragment;
import com.torvotia.app.media.MyMediaGridListFragment;
import com.torvotia.app.ui_framework.fragments.FooterFragment;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.UserSettingsDB;
import com.torvotia.push_notifications.GcmIntentService;
import com.torvotia.push_notifications.Notification;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.upload.MediaUploadService;
import com.torvotia.utils.Helper;
import com.torvotia.utils.Util;

import java.sql.SQLException;

public class MainActivity extends FragmentActivity {

	//===========================================
	// Constants
	//===========================================
	public static final String EXTRA_MODE = "mode";
	/**
	 * Extras read by init when the activity starts.
	 */
	public static final String EXTRA_GROUP = "group";
	public static final String EXTRA_MEDIA = "media";
	public static final String EXTRA_VIDEO_ID="media_video_id";
	
	/**
	 * Values of EXTRA_MODE. Any other value, or no extras at all, opens My Media.
	 */
	public static final String MODE_GROUP_VIDEOS = "group_videos_mode";
	public static final String MODE_MY_GROUPS = "my_groups_mode";
	
	//===========================================
	// Interfaces
	//===========================================
	public interface OnDateChoosen {
		public void onDateClicked(int pressedDate);
	}
	
	public interface OnDateViewClicked {
		public void onViewClicked();
	}
	
	//===========================================
	// Members
	//===========================================
	
    private OrientationEventListener mOrientationEventListener;
    /**
     * The last configuration orientation passed on to fragments. It starts at 0, so the first
     * sensor event with a portrait or landscape configuration is always forwarded.
     */
    private int previousOrientation;

    private FooterFragment mFooterFragment;
    
    /**
     * True only while a single group is shown, so back returns to My Groups instead of leaving.
     */
    private boolean mShouldGoBackToMyGroups = false;
    
    /**
     * Set when the service connection is made and cleared when it is lost; handler sends unclaimed
     * notifications back through it.
     */
    Messenger messenger=null;
    
	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume, so the service binding and the upload receiver exist only while the
		// activity is in the foreground.
		unbindService( conn );
		
		LocalBroadcastManager.getInstance(this)
		.unregisterReceiver( mMessageUploadPictureReceiver );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent serviceIntent = new Intent( MainActivity.this, GcmIntentService.class );
		serviceIntent.putExtra( "messenger", new Messenger( handler ) );
		bindService( serviceIntent, conn, Context.BIND_AUTO_CREATE );
		
		// Unregistering first keeps a single registration of the receiver.
		LocalBroadcastManager.getInstance(this)
		.unregisterReceiver( mMessageUploadPictureReceiver );
		
		LocalBroadcastManager.getInstance(this)
		.registerReceiver( mMessageUploadPictureReceiver,
				new IntentFilter("picture_upload_msg"));
		
		// When the grid/list setting has changed, My Media is rebuilt, and it is shown even if
		// another tab was open.
		if( Helper.getInstance().isGridViewStateChanged )
		{
			Helper.getInstance().isGridViewStateChanged = false;
			showMyMedia();
		}
	}
	
	//For messages from background service
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            Bundle data=msg.getData();
          	// The service sends each notification as a Serializable under "notification".
          	Notification notification=(Notification) data.getSerializable("notification");
          	Notification.NotificationType notificationType = notification.getType();
          	
          	// Notifications not handled here are sent back to the service
          	if(!onNotification(notification)
          			&& notificationType != Notification.NotificationType.REMOVE_VIDEO_GROUP
          			&& notificationType != Notification.NotificationType.REMOVED_FROM_GROUP )
        	{
        		
        		try {
        			// The reply reuses the original bundle, so the service gets back exactly what
        			// it sent.
        			Message m=new Message();
        			m.setData(data);
    				messenger.send(m);
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
        	}
	 }};
	 
    //For posting refreshes to the UI thread
    private Handler uiHandler = new Handler(); 

	MyGroupsFragment myGroupsFragment;
	MyMediaGridFragment myMediaGridFragment;
	 
	 /**
	  * Gives handler a way to answer the bound service.
	  */
	 private ServiceConnection conn = new ServiceConnection() {
		 
		    @Override
		    public void onServiceConnected ( ComponentName className, IBinder binder ) {
		        messenger = new Messenger ( binder );
		    }
		 
		    @Override
		    public void onServiceDisconnected ( ComponentName className ) {
		    	messenger = null;
		    }
		};

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{		
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	
		setContentView(R.layout.main_activity);


		init();
		
		mOrientationEventListener = new OrientationEventListener( this, SensorManager.SENSOR_DELAY_NORMAL) {

		    @Override
		    public void onOrientationChanged( int orientation ) {
		        // Uses the configuration orientation rather than the sensor angle, so fragments
		        // are told only when portrait or landscape actually changes.
		        int newOrientation = getResources().getConfiguration().orientation;
		        
		        if ( newOrientation != previousOrientation ) {
		        	
		        	previousOrientation = newOrientation;
		        	
		        	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);		        	
		        	 
		        	// Only fragments that implement OrientationChangedListener are notified.
		        	if( fragment instanceof OrientationChangedListener ) {		           
		        		((OrientationChangedListener)fragment).onOrientationChanged( newOrientation );
		        	}
		        	
		        }
		    
		    }
		};

		mOrientationEventListener.enable();
		
		((CamraApplication)getApplication()).setListener( new CamraApplication.CamraApplicationListener() {
			
			@Override
			public void onLoadCompleted( LoginResult result ) {
				
				switch( result ) {
				
				case BLOCKED: ApplicationSettings.onUserBlocked( MainActivity.this ); break;
				case SIM_CHANGED: ApplicationSettings.onChangeSim( MainActivity.this ); break;
				// The upload service starts only after a successful login result.
				case OK: startService(new Intent(MainActivity.this,MediaUploadService.class));
						break;
				case DISABLED_SERVICE: ApplicationSettings.onUserDisabledService( MainActivity.this ); break;
				default: break;
				}
				
			}
		});
		
		DatabaseHelper databaseHelper = DatabaseHelper.create( this );

		databaseHelper.updateRetryToZero();
		
		databaseHelper.getUserSettings();
	}
	    
    @Override
    protected void onDestroy() {
    	((CamraApplication)getApplication()).setListener( null );
    	mOrientationEventListener.disable();
    	super.onDestroy();
    }
    
	@Override
	public void onBackPressed() {
		// While a group is shown, back returns to My Groups; on My Groups or My Media it leaves
		// the activity.
		if( mShouldGoBackToMyGroups )
		{
			mShouldGoBackToMyGroups = false;
			showMyGroups();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void init()
	{
		mFooterFragment = new FooterFragment();
		
		mFooterFragment.setListener( new FooterFragment.OnTabSelectedListener()
		{			
			@Override
			public void onMyGroupsSelected()
			{			
				showMyGroups();				
			}
			
			@Override
			public void onMyMediaSelected()
			{			
				showMyMedia();				
			}
			
			@Override
			public void onCameraSelected()
			{				
				startActivity( new Intent( MainActivity.this, CameraActivity.class ) );
			}
		} );
		
		// The footer is added once to its own container; setFragment swaps only the content
		// container.
		getSupportFragmentManager().beginTransaction().add(R.id.tabs_container, mFooterFragment).commit();
		
		if( getIntent().getExtras() == null ) {
			
			showMyMedia();
			
		} else {
			
			if( MODE_GROUP_VIDEOS.equals( getIntent().getExtras().getString(EXTRA_MODE ) )){
				
				Group group = (Group) getIntent().getExtras().getSerializable(EXTRA_GROUP);
				
				// The video id is optional and stays null when the extra is absent.
				Media[] groupMedia = Util.getMediaArray(getIntent(),EXTRA_MEDIA);
				String media_id = null;
				if(getIntent().getExtras().containsKey(EXTRA_VIDEO_ID))
					media_id = getIntent().getExtras().getString(EXTRA_VIDEO_ID);
				showGroup(group, groupMedia,media_id);
				
			} else if( MODE_MY_GROUPS.equals( getIntent().getExtras().getString(EXTRA_MODE ) )) {
				
				showMyGroups();
				
			} else {
				
				showMyMedia();
			}
		}
	}

	private void showMyMedia()
	{		
		// The grid fragment is cached and reused, while a new list fragment is created every time.
		if( myMediaGridFragment == null )
			myMediaGridFragment = new MyMediaGridFragment( this );

		// Grid or list follows the stored user setting, as in showGroup.
		setFragment( DatabaseHelper.create( getApplicationContext() ).getUserSettings().isGridView()
				? myMediaGridFragment : new MyMediaGridListFragment( this ) );

		mFooterFragment.setSelection( this, false, true );
		mShouldGoBackToMyGroups = false;
	}

	private void showMyGroups()
	{
		// Created once; picking a group opens it with no preloaded media and no video to open.
		if( myGroupsFragment == null ) 
			myGroupsFragment = new MyGroupsFragment( this, new MyGroupsFragment.OnGroupSelectedListener()
			{				
				@Override
				public void onGroupSelected( Group group )
				{	
					showGroup( group, null, null );
				}
			} );
		
				
		setFragment( myGroupsFragment );

		mFooterFragment.setSelection( this, true, false );
		mShouldGoBackToMyGroups = false;
	}

	private void showGroup( Group group, Media[] media, String videoToOpen )
	{
		// Set first, so back from this group returns to My Groups.
		mShouldGoBackToMyGroups = true;
		
		DatabaseHelper databaseHelper = DatabaseHelper.create( getApplicationContext() );
		
		UserSettingsDB userSettings = databaseHelper.getUserSettings();
		
		// A new group fragment of the type that matches the stored view setting is created on
		// every call.
		if(userSettings.isGridView()){
	
			GroupGridFragment groupFragment = new GroupGridFragment( this, group, media,videoToOpen, new GroupGridFragment.OnGroupFragmentListener() {
				
				@Override
				public void onBackToGroupFragment() {
					showMyGroups();
				}
			});
			setFragment( groupFragment );
	
			mFooterFragment.setSelection( this, false, false );
		} else {

			
			GroupGridListFragment groupFragment = new GroupGridListFragment( this, group, media, videoToOpen, new GroupGridListFragment.OnGroupFragmentListener() {
				
				@Override
				public void onBackToGroupFragment() {
					showMyGroups();
				}
			});
			setFragment( groupFragment );
	
			mFooterFragment.setSelection( this, false, false );
		}
	}
	
	private void setFragment( Fragment fragment )
	{
		// No back stack entry is added, so onBackPressed alone decides where back goes.
		getSupportFragmentManager().beginTransaction()
			.replace( R.id.container, fragment).commit();
	}
	
	 /**
	  * Causes UI Refresh according to the notification
	  * @param data last new notification
	  * @return True if the shown fragment handled the notification itself
	  */
	private boolean onNotification(Notification data)
	{
		
		switch(data.getType())
		{
			case VIDEO_SENT_TO_GROUP:
			{				
				// Marks the shared groups list for refresh, and refreshes a shown
				// GroupGridFragment at once.
				MyGroupsContentList.getInstance().doRefresh = true;
	        	
	        	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
	        	
	        	if (fragment instanceof GroupGridFragment )
	        	{
	        		((GroupGridFragment)fragment).refreshAfterAddedToGroup();
	        	}
	        	break;
			}
			case GROUP_TITLE_CHANGED:
			{
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
				
				MyGroupsContentList.getInstance().doRefresh = true;
				
	        	if(fragment instanceof GroupFragment)
	        	{
	        		// The group id arrives as a string and is parsed here. Only when the shown
	        		// fragment displays that group is the notification handled and true returned.
	        		if (((GroupFragment)fragment).getGroupId() == Integer.valueOf(data.getGroupID()))
	        		{
	        			((GroupFragment)fragment).onNotification();
	        			return true;
	        		}
	        	}
				
	        	break;
			}
			case VIDEO_PROCESS_COMPLETED:
			{
				// Marks the media list for refresh, then asks a shown media fragment to refresh.
				MyMediaContentList.getInstance().doRefresh = true;
				
				refreshMyVideos();

				break;
			}
			case REMOVE_VIDEO_GROUP:
			{
				// Deletes the video from the group in the database, refreshes a shown group grid,
				// and then closes the helper.
				DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
				
				try {
					databaseHelper.deleteGroupMedia(data.getVideoID(),Integer.parseInt(data.getGroupID()));
				} catch (SQLException e) {
					e.printStackTrace();
				}
				 
				 Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
					
				 if (frag instanceof GroupGridFragment )
					{
						((GroupGridFragment)frag).refreshMediaAfterDelete();
					}
				 else if (frag instanceof MyGroupsFragment)
				 {
					 
				 }
				 
				 databaseHelper.onDestroy();
				 break;
			}
			case REMOVED_FROM_GROUP:
			{
				DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
				
				try {
					// Removes the group and its content locally; handler does not forward this
					// type back to the service.
					databaseHelper.deleteGroupWithContent(Integer.parseInt(data.getGroupID()));
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				break;
			}
			default:
				break;
			
		}
		// Every case except the matching group title change ends here, so handler forwards the
		// notification unless it is a removal type.
		return false;
	}
	
	public void refreshMyVideos() {
		// Posted through uiHandler, so the refresh runs later on the thread that created the
		// activity.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				
				DatabaseHelper databaseHelper = DatabaseHelper.create( getApplicationContext() );
				
				UserSettingsDB userSettings = databaseHelper.getUserSettings();
				
				// The view setting decides which fragment type can be the one to refresh; any
				// other shown fragment is left alone.
				if(userSettings.isGridView()){
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
					if(fragment instanceof MyMediaGridFragment)
						((MyMediaGridFragment) fragment).refresh();
				} else {
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
					if(fragment instanceof MyMediaGridListFragment)
						((MyMediaGridListFragment) fragment).refresh();
				}
				
			}
		});
	}
	
	/*
	 * 
	 * Respond to uploaded picture
	 * 
	 * 
	 */
	private BroadcastReceiver mMessageUploadPictureReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				 refreshMyVideos();
			} catch(Exception e)
			{
			}
			
		}
	};
	
	 
	//===========================================
	// Interfaces
	//===========================================
	
	public interface OrientationChangedListener {
		/**
		 * Implemented by fragments that want the new configuration orientation from the listener
		 * set up in onCreate.
		 */
		public void onOrientationChanged(int newOrientation);
	}
	
}
