/*
 * Shows the user's media in a grid built from two sources: not-yet-uploaded file records in the
 * local database, and cloud media held in the shared MyMediaContentList singleton, which
 * GetMyMediaRequest refreshes from the server. onCreateView inflates the layout, and initView
 * fills mMediaList, builds the adapter through onDataLoaded and starts a request; a second quiet
 * request follows 4 seconds later when the shared list has items. When a response arrives, the
 * code rebuilds the whole list from the database if the loading dialog is showing, and otherwise
 * merges new items in through handleMediaRequestResponse. The header fragment offers upload
 * through an image chooser, a settings screen and a dates panel that scrolls the grid. mMediaList
 * is never reassigned; it is cleared and refilled in place.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.torvotia.app.ui_framework.adapters.DatesSpinnerAdapter;
import com.torvotia.app.ui_framework.dialogs.LoadingDialog;
import com.torvotia.app.ui_framework.fragments.HeaderGridFragment;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.database.FileRecord;
import com.torvotia.database.UserSettingsDB;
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

/**
 * The lint suppression covers the Context constructor. When the platform re-creates this fragment
 * it uses the no-argument constructor, and onCreateView takes the activity as mContext.
 */
@SuppressLint("ValidFragment")
public class MyMediaGridFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, EndElementListener, MainActivity.OrientationChangedListener, DatesSpinnerAdapter.OnDateClicked {

    /**
     * The grid's rows, with local unuploaded media first and then the cloud media copied from the
     * shared singleton list; createAdapter passes this same list to the adapter.
     */
    ArrayList<Media> mMediaList = new ArrayList<Media>();

    private View mView;
    private GridView mGridView;
    private MediaListGridAdapter mAdapter;
    private LoadingDialog mLoadingDialog = null;
    private LinearLayout instructionGroup;
    RelativeLayout firstTimeGroups;
    FrameLayout headerLayout;
    /**
     * Set by the Context constructor, or from getActivity() in onCreateView when null. Dialogs,
     * database helpers and requests in this class all use it.
     */
    private Context mContext;
    ListView datesList;
    private LinearLayout datesLayout;
    SwipeRefreshLayout refreshLayout;

    /**
     * Request code passed by the header's upload button and checked in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;


    private AdView adView;

    public MyMediaGridFragment() {

    }

    public MyMediaGridFragment(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            ArrayList<File> fileNames = (ArrayList<File>) data.getSerializableExtra("MULTIPLEFILENAMES");
            final LoadingDialog loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);

            Toast.makeText(mContext, mContext.getString(R.string.toast_prepare_upload), Toast.LENGTH_SHORT).show();
            // Passing true shows mLoadingDialog, so this response takes the rebuild-from-database
            // path in getMediaRequest.
            getMediaRequest(true);

            MediaHelper.uploadLocals(mContext, fileNames, new MediaHelper.UploadCompleteListener() {
               @Override
               public void onComplete(Media[] mediaList) {
                   // After the upload, a blocking refresh rebuilds the list. A quiet refresh
                   // follows 4000 ms later, only when the shared list is non-empty, and it goes
                   // through the merge path.
                   getMediaRequest(true);
                   final Handler handler = new Handler();
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           if (MyMediaContentList.getInstance().mMediaList.size() > 0) {
                               getMediaRequest(false);
                           }
                       }
                   }, 4000);
                   // The upload dialog is made cancelable again before it is dismissed.
                   loadingDialog.setCancelable(true);
                   loadingDialog.dismiss();
               }
            });
        }
    }





    @Override
    public void onResume() {
        super.onResume();

        int col = 0;
        if (mGridView != null)
            col = mGridView.getNumColumns();
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();
        if (userSettingsDB.isGridView() && col != 2) {
            mGridView.setNumColumns(2);
        } else if (!userSettingsDB.isGridView() && col != 1) {
            mGridView.setNumColumns(1);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-argument constructor leaves mContext null, so the hosting activity is used in
        // that case.
        if (mContext == null) {
            mContext = getActivity();
        }
        mView = inflater.inflate(R.layout.main_my_media_grid_fragment, container, false);
        initView();
        initViewFunctions();
        // The flag is cleared before the toast is shown, so the post-purchase message appears once
        // per setting of the flag.
        if (MyMediaContentList.getInstance().isToastAfterBuy) {
            MyMediaContentList.getInstance().isToastAfterBuy = false;
            Toast.makeText(mContext, R.string.after_improved_payment, Toast.LENGTH_LONG).show();
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header fragment needs mContext for its resources and intents.
        if (mContext != null) {
            initHeader();
        }

    }

    /**
     * Finds the views, sets the column count, adds a banner when allowed, then loads data and
     * starts requests. Call it only after mView has been inflated.
     */
    public void initView() {
        // All view lookups sit in one try block. An exception is printed, and the data loading
        // below still runs.
        try {
            mGridView = (GridView) mView.findViewById(R.id.my_media_grid);
            DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
            UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();
            if (userSettingsDB.isGridView()) {
                mGridView.setNumColumns(2);
            } else {
                mGridView.setNumColumns(1);
            }

            instructionGroup = (LinearLayout) mView.findViewById(R.id.instruction_group);
            firstTimeGroups = (RelativeLayout) mView.findViewById(R.id.first_time_groups_layout);
            headerLayout = (FrameLayout) mView.findViewById(R.id.media_list_header_container);
                RelativeLayout adViewContainer = (RelativeLayout) mView.findViewById(R.id.adViewContainer);
                LinearLayout adsLayout = (LinearLayout) mView.findViewById(R.id.adsLayout);
            datesLayout = (LinearLayout) mView.findViewById(R.id.date_list_layout);
            headerLayout.setVisibility(View.GONE);

            refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_view_container);
            datesList = (ListView) mView.findViewById(R.id.listview_dates);
                // Banner ads only for free-level users when banner ads are enabled
                if (ApplicationSettings.getInstance(getActivity()).getCurrentUser().getUserLevel() == 0 && ApplicationSettings.getInstance(getActivity()).getAds() > 0 && ApplicationSettings.getInstance(getActivity()).getAdsType() == 1) {
                    adsLayout.setVisibility(View.VISIBLE);
                    adView = new AdView(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);
                    adViewContainer.addView(adView);
                    adView.loadAd();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isLoading is true only when the shared list is empty. The list is then rebuilt from the
        // database, and the first request shows the blocking dialog.
        boolean isLoading = false;
        if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
            isLoading = true;
            try {
                setMyMediaList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs when mMediaList is still empty, either because the shared list already had items or
        // because the rebuild found nothing. It adds local files first and then the shared list.
        if (mMediaList == null || mMediaList.size() == 0) {
            mMediaList.addAll(syncFilesDB());
            mMediaList.addAll(MyMediaContentList.getInstance().mMediaList);
        }

        // The adapter is built from cached data before the network answers, so stored items appear
        // at once.
        onDataLoaded();
        getMediaRequest(isLoading);

        // A second, quiet fetch 4 s later, made only when the shared list has items; its response
        // goes through the merge path.
        final Handler handler = new Handler();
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
        // Swipe-to-refresh asks for a blocking refresh. getMediaRequest stops the swipe spinner as
        // soon as the request starts.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMediaRequest(true);
            }
        });
    }

    /**
     * Builds the header action bar and adds it as a child fragment into R.id.action_bar. It needs
     * mContext for the title string, so onViewCreated calls it only when mContext is set.
     */
    public void initHeader() {
        HeaderGridFragment headerFragment = HeaderGridFragment.createActionBar(mContext.getResources().getString(R.string.my_videos), true, new MainActivity.OnDateViewClicked() {
                    @Override
                    public void onViewClicked() {
                        // Each click toggles the dates panel and installs a new
                        // DatesSpinnerAdapter, on both opening and closing.
                        if (datesLayout != null) {
                            if (datesLayout.getVisibility() == View.VISIBLE) {
                                datesLayout.setVisibility(View.GONE);
                            } else {
                                datesLayout.setVisibility(View.VISIBLE);
                            }
                            DatesSpinnerAdapter datesSpinnerAdapter = new DatesSpinnerAdapter(mContext, new MainActivity.OnDateChoosen() {
                                @Override
                                public void onDateClicked(int position) {
                                    // Picking a date hides the panel and jumps the grid straight
                                    // to that position, without smooth scrolling.
                                    if (datesLayout != null) {
                                        datesLayout.setVisibility(View.GONE);
                                    }
                                    if (mGridView != null) {
                                        mGridView.setSelection(position);
                                    }
                                }
                            });
                            datesList.setAdapter(datesSpinnerAdapter);
                        }

                    }
                },
                new HeaderGridFragment.ActionBarListener() {
                    @Override
                    public void onSettingsClicked() {
                        startActivity(new Intent(mContext, MainSettingsActivity.class));
                    }

                    @Override
                    public void onInternetModeActivated() {
                        // Switching to internet mode triggers a quiet refresh, which merges into
                        // the list rather than rebuilding it.
                        refreshGrid();
                    }
                });
        headerFragment.setUploadBtnEnabled(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult under SELECT_PICTURE.
                startActivityForResult(new Intent(mContext, MultiImageChooserActivity.class), SELECT_PICTURE);
            }
        });
        headerFragment.setSpinnerDates(true, mContext);

        getChildFragmentManager().beginTransaction().add(R.id.action_bar, headerFragment).commit();
    }

    /**
     * Fetches media asynchronously on the thread pool. Whether mLoadingDialog is showing when the
     * response arrives picks the path: if it is, the list is rebuilt from the database; if not, it
     * is merged. With changeLoading true the dialog is shown, but a dialog left open by an earlier
     * call also counts.
     */
    public void getMediaRequest(boolean changeLoading) {
        if (changeLoading) {
            // One dialog instance is created lazily and reused by later calls.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(mContext);
            }

            mLoadingDialog.show();
        }
        // The swipe spinner is turned off when the request starts, not when it finishes.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Sends the id of the first cloud video in the shared list, or 0 when there is none.
        int firstMediaID = getLastUpdatedMediaId();
        new GetMyMediaRequest(mContext, firstMediaID, new GetMyMediaRequest.OnCompleteListener() {
            @Override
            public void onComplete(final ArrayList<Media> result) {

                // For a non-empty result, doRefresh is cleared, then the list is rebuilt or
                // merged. After that the adapter is notified, or built if none exists yet.
                if (result != null && result.size() > 0) {
                    MyMediaContentList.getInstance().doRefresh = false;
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        try {
                            setMyMediaList();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        handleMediaRequestResponse(result);

                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        onDataLoaded();
                    }
                } else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    try {
                        setMyMediaList();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty result with no dialog still runs the merge. That rebuilds
                    // everything when the shared list is empty, or picks up new local files.
                    handleMediaRequestResponse(null);
                }
                // The dialog is dismissed after both response paths, so a blocking refresh always
                // ends here or in onFailed.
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

    /**
     * Creates a new adapter on each call and attaches it to the grid. It also shows the first-time
     * instructions, saves the first-time flag as false, updates the usage header, restores the
     * scroll position and reveals the header layout.
     */
    private void onDataLoaded() {

        this.createAdapter();
        if (Helper.getInstance().userSettingsDB.isFirstTime()) {
            instructionGroup.setVisibility(View.VISIBLE);
            firstTimeGroups.setVisibility(View.VISIBLE);
            // Starting from counter 0, the increment gives 1, so IsFirst is set to false.
            UserSettings.counter++;
            if (UserSettings.counter > 0)
                UserSettings.IsFirst = false;
        }
        if (mView != null) {
            setHeader(mView);
        }
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        // The flag is cleared and saved on every call, so later calls skip the instruction block.
        Helper.getInstance().userSettingsDB.setIsFirstTime(false);
        databaseHelper.createUserSettings(Helper.getInstance().userSettingsDB);
        mGridView.setAdapter(mAdapter);
        databaseHelper.onDestroy();
        // Scrolls to four items before the remembered position: position 10 scrolls to 6. At 4 or
        // below, a zero-offset scroll is made instead.
        if (MyMediaContentList.getInstance().position > 4) {
            mGridView.smoothScrollToPosition(MyMediaContentList.getInstance().position - 4);
        } else {
            mGridView.smoothScrollByOffset(0);
        }
        headerLayout.setVisibility(View.VISIBLE);

        // The buy-more-storage button is hidden for isOrange users and for user level 4 or higher.
        if (ApplicationSettings.getInstance(mContext).getCurrentUser().isOrange() || ApplicationSettings.getInstance(mContext).getCurrentUser().getUserLevel() >= 4) {
            TextView btn = (TextView) mView.findViewById(R.id.txt_buy_more_storage_btn);
            btn.setVisibility(View.GONE);
        }


    }


    /**
     * Only tells the adapter that its data changed; it does not touch mMediaList.
     */
    private void onLoadMoreData(ArrayList<Media> results) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the next batch of cloud media from the database with getMoreMedia(false) and closes
     * the helper before returning.
     */
    private ArrayList<Media> loadMoreMedia() throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        ArrayList<Media> resultArray = databaseHelper.getMoreMedia(false);
        databaseHelper.onDestroy();
        return resultArray;
    }

    /**
     * The adapter's callbacks do three jobs: they show or hide the empty-state tooltip, and they
     * carry out deletes. The two share button callbacks do nothing.
     */
    private void createAdapter() {
        mAdapter = new MediaListGridAdapter(mContext, mMediaList, new MediaListGridAdapter.MediaListAdapterListener() {
            @Override
            public void onEmptyList() {
                try {


                    // The empty-state tooltip is shown only when the shared cloud list is also
                    // empty.
                    if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
                        if (getView() != null) {
                            getView().findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);

                            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.instruction);
                            ImageView arrow = (ImageView) getView().findViewById(R.id.instruction_arrow);
                            TextView textView = (TextView) getView().findViewById(R.id.instruction_text);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                            linearLayout.setVisibility(View.VISIBLE);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                            // The bottom margin is the difference of the two dimensions: for
                            // example, 80 px minus 56 px gives 24 px.
                            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.control_center_height) - getResources().getDimensionPixelOffset(R.dimen.control_height);
                            textView.setText(getResources().getString(R.string.my_videos_camera_tooltip));

                            LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
                            arrowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        }

                    }
                } catch (Exception e) {

                }
            }


            @Override
            public void onNonEmptyList() {
                if (getView() != null) {
                    mView.findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onShareButtonPressed() {

            }

            @Override
            public void onSendToButtonPressed() {

            }

            @Override
            public void onDeleteMedia(final Media media) {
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
        });
    }

    /**
     * Quiet refresh: no dialog, so the response is merged into the current list.
     */
    public void refreshGrid() {
        getMediaRequest(false);
    }

    /**
     * Blocking refresh: the dialog is shown, so the response rebuilds the list from the database.
     */
    public void refresh() {
        getMediaRequest(true);
    }

    @Override
    public void end() {

    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (mAdapter != null) {
            mAdapter.onOrientationChanged(orientation);
        }
    }

    /**
     * Fills the video and picture counts and the storage usage from the shared singleton. A usage
     * of -1 hides the progress bar and the percentage text.
     */
    private void setHeader(View view) {
        TextView videos = (TextView) view.findViewById(R.id.videosTv);
        TextView pictures = (TextView) view.findViewById(R.id.picturesTv);
        TextView percentage = (TextView) view.findViewById(R.id.percentageText);
        ProgressBar totalUsage = (ProgressBar) view.findViewById(R.id.total_usage_progress);


        int usagePercent = MyMediaContentList.getInstance().mTotalUsage;
        int videoCount = MyMediaContentList.getInstance().mTotalVideos;
        int pictureCount = MyMediaContentList.getInstance().mTotalPictures;

        videos.setText(mContext.getResources().getString(R.string.my_videos_videos, videoCount));
        pictures.setText(mContext.getResources().getString(R.string.my_videos_pictures, pictureCount));
        if (usagePercent != -1) {
            // Usage is capped for display: 130 becomes 100.
            if (usagePercent > 100) {
                usagePercent = 100;
            }
            // For user levels below 4, tapping the usage area opens BuyStorageActivity. The click
            // is ignored when the current user isOrange.
            if (ApplicationSettings.getInstance(mContext).getCurrentUser().getUserLevel() < 4) {
                view.findViewById(R.id.total_usage_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ApplicationSettings.getInstance(mContext).getCurrentUser() == null || !ApplicationSettings.getInstance(mContext).getCurrentUser().isOrange()) {
                            mContext.startActivity(new Intent(mContext, BuyStorageActivity.class));
                        }
                    }
                });
            }

            // After the cap, only 100 sets isReachedLimit. This method never sets it back to
            // false.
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

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        getMediaRequest(true);
    }

    /**
     * Walks the shared list in order and returns the id of the first item that is neither local
     * nor a picture. For [local, cloud picture 7, cloud video 5] it returns 5; an empty list, or
     * one with no cloud video, gives 0.
     */
    private int getLastUpdatedMediaId() {
        int mediaID = 0;
        if (MyMediaContentList.getInstance().mMediaList.size() != 0) {
            for (Media media : MyMediaContentList.getInstance().mMediaList) {
                if (!media.isLocal()) {
                    if (!media.isPicture()) {
                        mediaID = media.getId();
                        break;
                    }
                }
            }
        }
        return mediaID;
    }

    /**
     * Rebuilds the shared list and its index from the database, then sets mMediaList to local
     * files followed by cloud media. Callers catch the SQLException.
     */
    private void setMyMediaList() throws SQLException {

        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        // The index is cleared before syncFilesDB runs, so local ids are entered as 0 and cloud
        // ids are then entered as 1.
        MyMediaContentList.getInstance().mMediaList.clear();
        MyMediaContentList.getInstance().mediasIndex.clear();
        ArrayList<Media> localMedias = syncFilesDB();
        ArrayList<Media> cloudMedias = databaseHelper.getMedia(false);
        databaseHelper.onDestroy();

        syncArrayFromLocalDB(cloudMedias);
        if (mMediaList != null && mMediaList.size() > 0)
            mMediaList.clear();
        mMediaList.addAll(localMedias);
        mMediaList.addAll(MyMediaContentList.getInstance().mMediaList);

    }


    /**
     * Turns every file record that is not yet uploaded into a Media. Only media with a non-null id
     * are added to the returned list, but the index entry with value 0 is written for every
     * converted record. If getFiles fails, an empty list is returned.
     */
    private ArrayList<Media> syncFilesDB() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        Iterator<FileRecord> fileRecordIterator = null;
        ArrayList<Media> localMedias = new ArrayList<Media>();
        try {
            fileRecordIterator = databaseHelper.getFiles(false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (fileRecordIterator != null) {
            while (fileRecordIterator.hasNext()) {
                FileRecord fileRecord = fileRecordIterator.next();
                if (fileRecord.isUploaded())
                    continue;
                Media media = Helper.getInstance().convertFileRecordToMedia(fileRecord);
                if (media.getMediaID() != null)
                    localMedias.add(media);
                MyMediaContentList.getInstance().mediasIndex.put(media.getMediaID(), 0);
            }
        }
        databaseHelper.onDestroy();
        return localMedias;
    }

    /**
     * Appends each cloud item to the shared list and marks it 1 in the index. Any entry with the
     * same id is removed from LocalMediaContentsList.
     */
    private void syncArrayFromLocalDB(ArrayList<Media> cloudMedias) {
        for (Media media : cloudMedias) {
            MyMediaContentList.getInstance().mMediaList.add(media);
            MyMediaContentList.getInstance().mediasIndex.put(media.getMediaID(), 1);
            if (LocalMediaContentsList.getInstance().mediaList.get(media.getMediaID()) != null)
                LocalMediaContentsList.getInstance().mediaList.remove(media.getMediaID());
        }
    }

    /**
     * With an empty shared list this is a full rebuild. Otherwise, new server items not yet in the
     * index are put at the front, then local files are put in front of those.
     */
    private void handleMediaRequestResponse(ArrayList<Media> result) {
        if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
            try {
                setMyMediaList();
                onDataLoaded();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<Media> localArray = syncFilesDB();
            // When there are no local files and no results, mMediaList and the adapter are left
            // untouched.
            if ((localArray != null && localArray.size() > 0) || (result != null && result.size() > 0)) {
                if (mMediaList != null && mMediaList.size() > 0)
                    mMediaList.clear();
                mMediaList.addAll(MyMediaContentList.getInstance().mMediaList);
                if (result != null && result.size() > 0) {
                    // Walking the result backwards while inserting at 0 keeps server order. For
                    // result [A, B, C], none of them known, the list starts A, B, C. Items already
                    // in the index are skipped, and each new item's index value is its position in
                    // the result.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        Media media = result.get(i);
                        if (MyMediaContentList.getInstance().mediasIndex.get(media.getMediaID()) == null) {
                            mMediaList.add(0, media);
                            MyMediaContentList.getInstance().mMediaList.add(0, media);
                            MyMediaContentList.getInstance().mediasIndex.put(result.get(i).getMediaID(), i);
                        }
                    }
                }
                // Local files always end up ahead of both new and existing cloud items.
                mMediaList.addAll(0, localArray);
                onDataLoaded();
            }
        }
    }

    @Override
    public void onViewClicked(int position) {

        if (mGridView != null) {
            mGridView.smoothScrollToPosition(position);
        }
    }

}
