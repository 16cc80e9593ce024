/*
 * Shows a group's title, a back button and its media in a grid whose column count subclasses set
 * through getNumColumns. The first rows come from the handed-in array or the database.
 * GetGroupMediaRequest then replaces the title and the rows, and the video the screen was opened
 * for plays once. The adapter keeps its reference to mMediaList, and every later change refills
 * that list and hands it to refresh. Notifications and additions reload from the server, while
 * deletions reload from the database.
 */
package com.torvotia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torvotia.R;
import com.torvotia.api.models.Group;
import com.torvotia.api.models.Media;
import com.torvotia.api.requests.GetGroupMediaRequest;
import com.torvotia.api.requests.RemoveFromGroupRequest;
import com.torvotia.app.groups.adapters.GroupMediaGridAdapter;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One group's title and media in a grid of two columns. The media handed in (or else those
 * stored for the group) show at once, then the server's list replaces them.
 */
@SuppressLint("ValidFragment")
public class GroupGridFragment extends GroupFragment implements MainActivity.OrientationChangedListener {

    /**
     * Called from the back button only.
     */
    public interface OnGroupFragmentListener {
        void onBackToGroupFragment();
    }

    private Context mContext;
    private Group mGroup;
    private Media[] mMedia;
    private String mVideoToOpen;
    private OnGroupFragmentListener mListener;
    // The adapter's rows: GroupMediaContentList holds this same list, so it is refilled in place.
    private ArrayList<Media> mMediaList = new ArrayList<Media>();
    private GroupMediaGridAdapter mAdapter;
    private GridView mGridView;
    private TextView mTitle;
    private View mEmptyText;

    public GroupGridFragment() {

    }

    /**
     * Every field that onCreateView reads is set here; the no-argument constructor sets none of
     * them.
     */
    public GroupGridFragment(Context context, Group group, Media[] media, String videoToOpen, OnGroupFragmentListener listener) {
        mContext = context;
        mGroup = group;
        mMedia = media;
        mVideoToOpen = videoToOpen;
        mListener = listener;
    }

    /**
     * Read once in each onCreateView, so an override takes effect the next time the view is built.
     */
    protected int getNumColumns() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_grid_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.group_title);
        mTitle.setText(mGroup.getTitle());
        view.findViewById(R.id.group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackToGroupFragment();
            }
        });
        mEmptyText = view.findViewById(R.id.group_empty);
        mGridView = (GridView) view.findViewById(R.id.group_grid);
        mGridView.setNumColumns(getNumColumns());

        // Cleared so that a rebuilt view does not append to the rows of the previous one. A
        // handed-in array wins over the database, even once the database holds newer rows.
        mMediaList.clear();
        if (mMedia != null) {
            mMediaList.addAll(Arrays.asList(mMedia));
        } else {
            mMediaList.addAll(getStoredMedia());
        }
        // The counts start at zero until showMedia passes the list's video and picture counts
        // through refresh. The send and share buttons do nothing on this screen.
        mAdapter = new GroupMediaGridAdapter(mContext, mGroup.getId(), mMediaList, 0, 0, 0, new GroupMediaGridAdapter.MediaListAdapterListener() {
            @Override
            public void onSendToButtonPressed() {
            }

            @Override
            public void onShareButtonPressed() {
            }

            @Override
            public void onDeleteMedia(Media media) {
                // The adapter takes it out of the database and the list.
                new RemoveFromGroupRequest(mContext, media, mGroup.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onEmptyList() {
                mEmptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNonEmptyList() {
                mEmptyText.setVisibility(View.INVISIBLE);
            }
        });
        mGridView.setAdapter(mAdapter);
        loadMedia();
        return view;
    }

    /**
     * Returns an empty list when the query throws, and the helper is closed in both cases.
     */
    private ArrayList<Media> getStoredMedia() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        ArrayList<Media> media = new ArrayList<Media>();
        try {
            media = databaseHelper.getGroupMedia(mGroup.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseHelper.onDestroy();
        return media;
    }

    /**
     * Each call sends a new request. openVideo runs only after showMedia, because it looks the
     * video up in the adapter's rows.
     */
    private void loadMedia() {
        new GetGroupMediaRequest(mContext, mGroup.getId(), new GetGroupMediaRequest.OnCompleteListener() {
            @Override
            public void onComplete(String title, ArrayList<Media> media) {
                mTitle.setText(title);
                showMedia(media);
                openVideo();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pictures are counted with isPicture and the rest are taken as videos: five items with two
     * pictures give refresh three videos and two pictures. media must be a different list from
     * mMediaList, or the clear would empty both before addAll.
     */
    private void showMedia(List<Media> media) {
        mMediaList.clear();
        mMediaList.addAll(media);
        int pictures = 0;
        for (Media item : media) {
            pictures += item.isPicture() ? 1 : 0;
        }
        mAdapter.refresh(mMediaList, 0, media.size() - pictures, pictures);
    }

    /**
     * Plays the video this screen was opened for, once the server listed it: the grid scrolls to
     * it, and its player exists after the grid has laid the row out.
     */
    private void openVideo() {
        final Media media = mVideoToOpen == null ? null : mAdapter.getMediaItemByVideoId(mVideoToOpen);
        // Cleared whether or not the video was found, so later reloads from notifications or
        // additions never open it again. An id the server did not list is dropped for good.
        mVideoToOpen = null;
        if (media != null) {
            mGridView.setSelection(mAdapter.getMediaIndex(media));
            mGridView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.startPlayingMediaItem(media.getMediaID());
                }
            });
        }
    }

    @Override
    public int getGroupId() {
        return mGroup.getId();
    }

    /**
     * The group's title changed: the server's answer brings the new one.
     */
    @Override
    public void onNotification() {
        loadMedia();
    }

    public void refreshAfterAddedToGroup() {
        loadMedia();
    }

    /**
     * The database already lost the removed media.
     */
    public void refreshMediaAfterDelete() {
        showMedia(getStoredMedia());
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // mAdapter stays null until onCreateView has run.
        if (mAdapter != null) {
            mAdapter.onOrientationChanged(rotation);
        }
    }
}
