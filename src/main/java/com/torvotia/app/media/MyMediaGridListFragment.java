/*
 * Shows the user's media as a grid that combines local files not yet uploaded, read from the
 * database, with media kept in the shared MyMediaContentList singleton. When the view is created,
 * the list is built and the adapter attached, and then the server is asked for media relative to
 * the first remote video. A request with the loading dialog showing rebuilds everything from the
 * database. A quiet request merges new results into the front of the list, using mediasIndex to
 * skip known items. Files picked in the chooser are uploaded, and the list is fetched again. The
 * singleton's list, index, scroll position and usage counters are shared state that many methods
 * here read and write.
 */
package com.torvotia.app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.sax.EndElementListener;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.api.models.Media;
import com.torvotia.api.requests.DeleteVideoRequest;
import com.torvotia.api.requests.GetMyMediaRequest;
import com.torvotia.app.buy_storage.BuyStorageActivity;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.main.activities.MainSettingsActivity;
import com.torvotia.app.ui_framework.EndlessScrollListener;
import com.torvotia.app.ui_framework.dialogs.LoadingDialog;
import com.torvotia.app.ui_framework.fragments.HeaderGridFragment;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;
import com.torvotia.upload.MediaHelper;
import com.torvotia.utils.Helper;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.forgottensystems.multiimagechooserV2.File;
import com.forgottensystems.multiimagechooserV2.MultiImageChooserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("ValidFragment")
public class MyMediaGridListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, EndElementListener, MainActivity.OrientationChangedListener {

	/**
	 * Backing list handed to the adapter. It is cleared and refilled in place rather than
	 * replaced, and local unuploaded items are placed before the server-side items.
	 */
	ArrayList<Media> mMediaList = new ArrayList<>();
	private MediaListGridListAdapter mAdapter;
	private GridView mGridView;
	FrameLayout headerLayout;
	/**
	 * Request code for the file chooser; onActivityResult reacts only to this code combined with
	 * RESULT_OK.
	 */
	private static final int SELECT_PICTURE = 1;
	private Context mContext;
	private View mView;
	/**
	 * Created lazily by getMediaRequest and reused. Whether it is showing when a response arrives
	 * decides between a full database rebuild and a merge.
	 */
	private LoadingDialog mLoadingDialog;
	private AdView adView;
	private LinearLayout instructionGroup;

	public MyMediaGridListFragment() {

	}

	/**
	 * Keeps the given context; when the no-argument constructor is used, onCreateView takes the
	 * activity instead.
	 */
	public MyMediaGridListFragment(Context context) {
		this.mContext = context;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
			// The chooser returns the selected files as a serialized list under this extra key.
			ArrayList<File> fileNames = (ArrayList<File>) data.getSerializableExtra("MULTIPLEFILENAMES");

			// The user cannot dismiss this dialog while the upload runs; it is made cancelable
			// only just before it is dismissed in onComplete.
			final LoadingDialog loadingDialog = new LoadingDialog(mContext);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setCanceledOnTouchOutside(false);
			Toast.makeText(mContext, mContext.getString(R.string.toast_prepare_upload), Toast.LENGTH_SHORT).show();
			// Fetches once with the loading dialog before the upload starts, so the grid is
			// rebuilt from the database.
			getMediaRequest(true);
			MediaHelper.uploadLocals(mContext, fileNames, new MediaHelper.UploadCompleteListener() {
				@Override
				public void onComplete(Media[] files) {

					MyMediaGridListFragment.this.getMediaRequest(true);

					// After the upload completes, a second fetch without a dialog runs 4000 ms
					// later. It is skipped when the shared list is empty.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MyMediaContentList.getInstance().mMediaList.size() > 0) {
								getMediaRequest(false);
							}
						}
					}, 4000);

					loadingDialog.setCancelable(true);
					loadingDialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The platform re-creates this fragment through the no-argument constructor
		if (mContext == null) {
			mContext = getActivity();
		}
		View view = inflater.inflate(R.layout.main_my_media_grid_list_fragment, container, false);
		mView = view;
		initView();
		initViewFunctions();

		// One-shot flag on the singleton; it is cleared before the toast is shown, so the message
		// appears only once.
		if(MyMediaContentList.getInstance().isToastAfterBuy) {
			MyMediaContentList.getInstance().isToastAfterBuy = false;
			Toast.makeText(mContext, R.string.after_improved_payment, Toast.LENGTH_LONG).show();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mContext is set by the one-argument constructor or else by onCreateView. When it is
		// null the header fragment is not added.
		if (mContext != null) {
			initHeader();
		}
	}

	public void initView() {

		// All view lookups and ad setup sit inside this try, and any exception is swallowed, so a
		// failure here can leave later fields such as mGridView or headerLayout null.
		try {
			mGridView = (GridView) mView.findViewById(R.id.my_media_grid);
			instructionGroup = (LinearLayout) mView.findViewById(R.id.instruction_group);
			headerLayout = (FrameLayout) mView.findViewById(R.id.media_list_header_container);
			RelativeLayout adViewContainer = (RelativeLayout) mView.findViewById(R.id.adViewContainer);
			LinearLayout adsLayout = (LinearLayout) mView.findViewById(R.id.adsLayout);
			headerLayout.setVisibility(View.GONE);


			// The banner ad is created and loaded only for users whose level is 0.
			if (ApplicationSettings.getInstance(getActivity()).getCurrentUser().getUserLevel() == 0) {
				adsLayout.setVisibility(View.VISIBLE);
				adView = new AdView(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);
				adViewContainer.addView(adView);
				adView.loadAd();
			}
		} catch (Exception e) {
		}

		// isLoading is true only when the shared list starts empty. In that case the fetch below
		// shows the dialog and the response triggers a full rebuild.
		boolean isLoading = false;

		if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
			isLoading = true;
			try {
				setMyMediaList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// If setMyMediaList already filled the list above, it is non-empty and this step is
		// skipped. Otherwise local files come first, followed by the shared list.
		if (mMediaList == null || mMediaList.size() == 0) {
			mMediaList.addAll(syncFilesDB());
			mMediaList.addAll(MyMediaContentList.getInstance().mMediaList);
		}

		onDataLoaded();
		getMediaRequest(isLoading);

		// A second fetch without a dialog runs 4000 ms after init, and only when the shared list
		// has items.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (MyMediaContentList.getInstance().mMediaList.size() > 0) {
					getMediaRequest(false);
				}
			}
		}, 4000);
	}

	public void initViewFunctions() {

		// onLoadMore does nothing; the listener is used for its scroll callback, which stops
		// videos in cells outside the visible range.
		mGridView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (mAdapter != null) {
					mAdapter.stopNonVisibleVideos(firstVisibleItem, visibleItemCount);
					// The grid's own scroll offsets stay 0, so the first visible item is kept in
					// the shared singleton and restored by setSelection in onDataLoaded.
					MyMediaContentList.getInstance().gridX = mGridView.getScrollX();
					MyMediaContentList.getInstance().gridY = firstVisibleItem;
				}
			}
		});
	}

	public void initHeader() {
		// The header's settings action opens MainSettingsActivity, and internet mode triggers a
		// quiet refresh. The upload button opens the chooser, whose result is handled in
		// onActivityResult.
		HeaderGridFragment headerFragment =
				HeaderGridFragment.createActionBar(mContext.getResources().getString(R.string.my_videos), true, new MainActivity.OnDateViewClicked() {
					@Override public void onViewClicked() { }
				}, new HeaderGridFragment.ActionBarListener() {
					@Override
					public void onSettingsClicked() {
						startActivity(new Intent(mContext, MainSettingsActivity.class));
					}


					@Override
					public void onInternetModeActivated() {
						refreshGrid();
					}
				});
		headerFragment.setUploadBtnEnabled(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, MultiImageChooserActivity.class), SELECT_PICTURE);
			}
		});
		getChildFragmentManager().beginTransaction()
				.add(R.id.action_bar, headerFragment)
				.commit();
	}

	/**
	 * When isLoad is true, the shared dialog is shown. Its showing state then makes onComplete
	 * rebuild from the database instead of merging.
	 */
	public void getMediaRequest(boolean isLoad) {
		if (isLoad) {
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(mContext);
			}
			mLoadingDialog.show();
		}

		// The request is keyed on the first remote, non-picture item in the shared list, or 0 when
		// there is none.
		int firstMediaID = getLastUpdatedMediaId();
		new GetMyMediaRequest(mContext, firstMediaID, new GetMyMediaRequest.OnCompleteListener() {

			@Override
			public void onComplete(ArrayList<Media> result) {
				if (result != null && result.size() > 0) {
					MyMediaContentList.getInstance().doRefresh = false;

					// With the dialog up, the whole list is rebuilt from the database; otherwise
					// the new results are merged into the existing list.
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						try {
							setMyMediaList();
						} catch (SQLException e) {
								e.printStackTrace();
						}
					} else {
						handleMediaRequestResponse(result);
					}

					// If the adapter exists, it is notified; if not, onDataLoaded creates it and
					// attaches it to the grid.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						onDataLoaded();
					}
				} else {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						try {
							setMyMediaList();
						} catch (SQLException e) {
								e.printStackTrace();
						}
						mAdapter.notifyDataSetChanged();
					} else {
						handleMediaRequestResponse(null);
					}
				}
				// The dialog is dismissed after either branch, once the list has been updated.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}

			@Override
			public void onFailed() {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onDataLoaded() {

		// A new adapter is built over mMediaList on every call and then set on the grid below.
		createAdapter();

		// On the first run, the instruction group is shown, and the first-time flag is cleared and
		// saved a few lines down.
		if (Helper.getInstance().userSettingsDB.isFirstTime()) {
			instructionGroup.setVisibility(View.VISIBLE);
			UserSettings.counter++;

			if (UserSettings.counter > 0) {
				UserSettings.IsFirst = false;

			}
		}

		if (mView != null) {
			setHeader(mView);
		}

		// The database helper opened here only stores the updated user settings and is closed
		// right after the adapter is attached.
		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
		Helper.getInstance().userSettingsDB.setIsFirstTime(false);
		databaseHelper.createUserSettings(Helper.getInstance().userSettingsDB);
		mGridView.setAdapter(mAdapter);
		databaseHelper.onDestroy();
		// Restores the scroll position saved by the scroll listener. gridY holds the index of the
		// first visible item, not a pixel offset.
		mGridView.setSelection(MyMediaContentList.getInstance().gridY);
		headerLayout.setVisibility(View.VISIBLE);
	}

	private void onLoadMoreData(ArrayList<Media> results) {
		mAdapter.notifyDataSetChanged();
	}

	private ArrayList<Media> loadMoreMedia() throws SQLException {
		
		// Reads additional media from the database and closes the helper before returning.
		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
		
		ArrayList<Media> resultArray = databaseHelper.getMoreMedia(false);
		
		databaseHelper.onDestroy();
		
		return resultArray;
	}

	private void createAdapter() {
		mAdapter = new MediaListGridListAdapter(mContext, mMediaList, new MediaListGridListAdapter.MediaListAdapterListener() {

			@Override
			public void onDeleteMedia(Media media) {

				// Deletion removes the database record, then the local copy when the item is
				// local, and finally sends a delete request to the server in the background.
				DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
				try {
					databaseHelper.deleteFile(media);
				} catch (SQLException e) {
						e.printStackTrace();
				}
				if (media.isLocal()) {
					MediaHelper.deleteLocal(mContext, media.getMediaID());
				}
				databaseHelper.onDestroy();
				new DeleteVideoRequest(media, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onEmptyList() {

				try {
					// The empty-state hint is shown only when the shared list is empty. Any
					// exception is swallowed, so nothing happens if the view is already gone.
					if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
						MyMediaGridListFragment.this.getView().findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
						LinearLayout container = (LinearLayout) MyMediaGridListFragment.this.getView().findViewById(R.id.instruction);
						ImageView arrow = (ImageView) MyMediaGridListFragment.this.getView().findViewById(R.id.instruction_arrow);
						TextView text = (TextView) MyMediaGridListFragment.this.getView().findViewById(R.id.instruction_text);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
						container.setVisibility(View.VISIBLE);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						// Bottom margin is control_center_height minus control_height in pixels;
						// for example, 120 and 48 give 72.
						layoutParams.bottomMargin = MyMediaGridListFragment.this.getResources().getDimensionPixelOffset(R.dimen.control_center_height)
								- MyMediaGridListFragment.this.getResources().getDimensionPixelOffset(R.dimen.control_height);
						text.setText(MyMediaGridListFragment.this.getResources().getString(R.string.my_videos_camera_tooltip));
						((LinearLayout.LayoutParams) arrow.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onNonEmptyList() {
				// Hides the hint and empty text only while the fragment still has a view.
				if (MyMediaGridListFragment.this.getView() != null) {
					mView.findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
					MyMediaGridListFragment.this.getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onSendToButtonPressed() {
			}

			@Override
			public void onShareButtonPressed() {
			}
		});
	}

	/**
	 * A quiet fetch with no dialog, so results are merged instead of rebuilt.
	 */
	public void refreshGrid() {
		getMediaRequest(false);
	}

	/**
	 * A fetch with the dialog, which leads to a full rebuild from the database.
	 */
	public void refresh() {
		getMediaRequest(true);
	}

	@Override
	public void end() {
	}

	@Override
	public void onOrientationChanged(int newOrientation) {
		if (mAdapter != null) {
			mAdapter.onOrientationChanged(newOrientation);
		}
	}

	private void setHeader(View view) {
		TextView videos = (TextView) view.findViewById(R.id.videosTv);
		TextView pictures = (TextView) view.findViewById(R.id.picturesTv);
		TextView percentage = (TextView) view.findViewById(R.id.percentageText);
		ProgressBar totalUsage = (ProgressBar) view.findViewById(R.id.total_usage_progress);

		// Counts and usage come from the singleton. A usage value of -1 hides the progress bar and
		// percentage text.
		int usagePercent = MyMediaContentList.getInstance().mTotalUsage;
		int videoCount = MyMediaContentList.getInstance().mTotalVideos;
		int pictureCount = MyMediaContentList.getInstance().mTotalPictures;

		videos.setText(mContext.getResources().getString(R.string.my_videos_videos, videoCount));
		pictures.setText(mContext.getResources().getString(R.string.my_videos_pictures, pictureCount));


		if (usagePercent != -1) {
			// Usage is clamped to 100, so 130 is shown as 100. Any value above 99, including
			// exactly 100, then marks the storage limit as reached.
			if (usagePercent > 100) {
				usagePercent = 100;
			}

			// Tapping the usage area opens the storage purchase screen, unless a current user
			// exists and isOrange() returns true.
			view.findViewById(R.id.total_usage_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Check if user is Orange
					if (ApplicationSettings.getInstance(mContext).getCurrentUser() == null ||
							!ApplicationSettings.getInstance(mContext).getCurrentUser().isOrange()) {
						mContext.startActivity(new Intent(mContext, BuyStorageActivity.class));
					}
				}
			});

			if (usagePercent > 99) {
				MyMediaContentList.getInstance().isReachedLimit = true;
			}
			totalUsage.setProgress(usagePercent);
			percentage.setText(mContext.getResources().getString(R.string.my_videos_storage_usage, usagePercent));
		} else {
			totalUsage.setVisibility(View.GONE);
			percentage.setVisibility(View.GONE);
		}
	}


	/**
	 * Pull-to-refresh uses the dialog path, so the grid is rebuilt from the database.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		getMediaRequest(true);
	}

	/**
	 * Returns the id of the first shared item that is neither local nor a picture. Merged results
	 * are prepended, so this is the front-most remote video, and 0 is returned when none exists.
	 */
	private int getLastUpdatedMediaId() {
		if (MyMediaContentList.getInstance().mMediaList.size() != 0) {
			for (Media media : MyMediaContentList.getInstance().mMediaList) {
				if (!media.isLocal() && !media.isPicture()) {
					return media.getId();
				}
			}
		}
		return 0;
	}

	/**
	 * Both the shared list and its index are cleared before syncFilesDB runs, because that method
	 * writes index entries for local files.
	 */
	private void setMyMediaList() throws SQLException {

		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);

		MyMediaContentList.getInstance().mMediaList.clear();
		MyMediaContentList.getInstance().mediasIndex.clear();


		// Local unuploaded files are indexed with 0, and database media are then appended to the
		// shared list and indexed with 1.
		ArrayList<Media> localMedias = syncFilesDB();
		
		syncArrayFromLocalDB(databaseHelper.getMedia(false));
		databaseHelper.onDestroy();

		// The fragment list is cleared in place and refilled with local files first, followed by
		// the shared list.
		if (mMediaList != null && mMediaList.size() > 0) {
			mMediaList.clear();
		}

		mMediaList.addAll(localMedias);
		mMediaList.addAll(MyMediaContentList.getInstance().mMediaList);
	}

	/**
	 * Collects only file records not yet uploaded and registers each in mediasIndex with value 0.
	 * A SQLException leaves the iterator null, and the method returns an empty list.
	 */
	private ArrayList<Media> syncFilesDB() {
		
		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
		Iterator<FileRecord> fileRecordIterator = null;
		ArrayList<Media> localMedias = new ArrayList<>();
		try {
			fileRecordIterator = databaseHelper.getFiles(false);
		} catch (SQLException e) {
				e.printStackTrace();
		}

		if (fileRecordIterator != null) {
			while (fileRecordIterator.hasNext()) {
				FileRecord fileRecord = fileRecordIterator.next();
				if (!fileRecord.isUploaded()) {
					Media media = Helper.getInstance().convertFileRecordToMedia(fileRecord);
					localMedias.add(media);
					MyMediaContentList.getInstance().mediasIndex.put(media.getMediaID(), 0);
				}
			}
		}
		
		databaseHelper.onDestroy();
		
		return localMedias;
	}

	/**
	 * Appends each medium to the shared list and index, and drops any entry with the same media id
	 * from LocalMediaContentsList.
	 */
	private void syncArrayFromLocalDB(ArrayList<Media> medias) {
		for(Media media : medias) {
			MyMediaContentList.getInstance().mMediaList.add(media);
			MyMediaContentList.getInstance().mediasIndex.put(media.getMediaID(), 1);
			
			if (LocalMediaContentsList.getInstance().mediaList.get(media.getMediaID()) != null) {
				LocalMediaContentsList.getInstance().mediaList.remove(media.getMediaID());
			}
		}
	}

	/**
	 * An empty shared list means there is nothing to merge into, so the list is rebuilt from the
	 * database instead.
	 */
	private void handleMediaRequestResponse(ArrayList<Media> results) {
		if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
			try {
				setMyMediaList();
			} catch (SQLException e) {
					e.printStackTrace();
			}
		} else {
			if (results != null && results.size() > 0) {

			}

			ArrayList<Media> localArray = syncFilesDB();

			// Merging happens only when there are local files or new results; otherwise the
			// displayed list is left as it is.
			if (localArray != null && localArray.size() > 0 || (results != null && results.size() > 0)) {
				if (mMediaList != null && mMediaList.size() > 0) {
					mMediaList.clear();
				}

				mMediaList.addAll(MyMediaContentList.getInstance().mMediaList);

				if (results != null && results.size() > 0) {
					
					// Iterating backwards while inserting at index 0 keeps the original order at
					// the front. For results [A,B,C] that are all new, C is inserted, then B
					// before it, then A, giving [A,B,C, old items].
					for (int i = results.size() - 1; i >= 0; i--) {
						Media media = results.get(i);
						// Items already present in mediasIndex are skipped; new ones are indexed
						// by their position i in the results.
						if (!(MyMediaContentList.getInstance().mediasIndex.get(media.getMediaID()) != null)) {
							mMediaList.add(0, media);
							MyMediaContentList.getInstance().mMediaList.add(0, media);
							MyMediaContentList.getInstance().mediasIndex.put(results.get(i).getMediaID(), i);
						}
					}
				}
				// Local unuploaded files are placed before everything else, and onDataLoaded then
				// builds a fresh adapter over the merged list.
				mMediaList.addAll(0, localArray);
				onDataLoaded();
			}
		}
	}
}
