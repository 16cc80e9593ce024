/*
 * Shows a searchable, pull-to-refresh list of contacts that can be invited, then hands the numbers
 * of the selected contacts to an SMS app. onCreate shows a blocking loading dialog and then either
 * syncs contacts, when the "hasSyncedContacts" setting is absent, or loads them. Both requests run
 * on the thread pool. On completion each builds a new adapter from the invite contacts, applies
 * the current search text, attaches the adapter and dismisses the dialog. The search watcher and
 * the Done button both rely on mAdapter, which stays null until a load finishes.
 */
package com.torvotia.app.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.torvotia.R;
import com.torvotia.api.requests.GetContactsRequest;
import com.torvotia.api.requests.SyncContactsRequest;
import com.torvotia.app.main.adapters.InviteContactsAdapter;
import com.torvotia.app.ui_framework.dialogs.LoadingDialog;
import com.torvotia.database.Contact;
import com.torvotia.settings.UserSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;
import java.util.List;

/**
 * Lets the user pick contacts and invite them by SMS
 */
@SuppressLint("ValidFragment")
public class InviteContactActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Shown for the initial load and again while the SMS intent is built. It is dismissed by a
     * load callback, when no recipient is left, or when the SMS app cannot be started.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Null until the first request completes; every later sync replaces it with a fresh adapter.
     */
    private InviteContactsAdapter mAdapter;
    private PullToRefreshListView mContactList;

    /**
     * Set just before the SMS app is launched, so the next onResume, when the user comes back,
     * closes this screen.
     */
    private boolean mSmsSent = false;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.add_contact_to_group_activity );

        findViewById( R.id.add_contact_done ).setOnClickListener( this );
        findViewById( R.id.refresh ).setOnClickListener( this );

        final EditText searchBar = (EditText) findViewById( R.id.create_group_search_bar );

        searchBar.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // The adapter exists only after the first load completes; each new adapter
                // applies the text typed so far.
                if( mAdapter != null )
                    mAdapter.filter( searchBar.getText().toString() );
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

            @Override
            public void afterTextChanged( Editable s ) {}
        } );

        // The dialog opens before any request starts and cannot be dismissed by touching outside
        // it, so the list cannot be used half-loaded.
        mLoadingDialog = new LoadingDialog( this );
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside( false );

        mContactList = (PullToRefreshListView) findViewById( R.id.usersListLV );
        // Pulling the list always runs a full sync, never the plain load.
        mContactList.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh( PullToRefreshBase<ListView> refreshView )
            {
                syncContacts();
            }
        } );

        // Only a sync callback writes this setting, so the first visit syncs and later visits read
        // the stored contacts.
        if( UserSettings.getInstance().getSetting( this, "hasSyncedContacts" ) == null )
            syncContacts();
        else
            getContacts();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Returning from the SMS app ends the invite flow.
        if( mSmsSent )
            finish();
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            case R.id.refresh:
                // Puts the list into its refreshing state; onRefreshComplete in the sync callback
                // ends it.
                mContactList.setRefreshing( true );
                break;

            case R.id.add_contact_done:
                // A null adapter means nothing has loaded yet, which is treated the same as an
                // empty selection.
                if( mAdapter == null || mAdapter.getSelectedContacts().size() == 0 )
                    Toast.makeText( this, getResources().getString( R.string.new_group_users_empty ), Toast.LENGTH_LONG ).show();
                else
                {
                    mLoadingDialog.show();
                    mLoadingDialog.setCanceledOnTouchOutside( false );

                    // The recipients in the smsto URI are joined by this separator; on Samsung
                    // devices it becomes ", ".
                    String separator = "; ";

                    if( Build.MANUFACTURER.contains( "Samsung" ) )
                        separator = ", ";

                    String message = "";

                    List<Contact> selectedContacts = mAdapter.getSelectedContacts();
                    Contact selected;

                    for( int i = 0; i < selectedContacts.size(); i++ )
                    {
                        selected = selectedContacts.get( i );

                        // Favorite contacts are skipped. If every selected contact is a favorite,
                        // message stays empty and nothing is sent.
                        if( !selected.isFavorite() )
                        {
                            // The separator goes only between recipients, e.g. three numbers
                            // become "a; b; c".
                            String addon = message.isEmpty() ? "" : separator;

                            message += addon + selectedContacts.get( i ).getPhoneNumber();
                        }
                    }

                    if( !message.isEmpty() )
                    {
                        // The joined numbers go both into the smsto URI and into the "smsto"
                        // extra, and the invite text is built from the landing page string.
                        Intent sendIntent = new Intent( Intent.ACTION_VIEW );
                        sendIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        sendIntent.setData( Uri.parse( "smsto:" + message ) );
                        sendIntent.putExtra( "smsto", message );
                        sendIntent.putExtra( "sms_body", getString( R.string.invite_message, getString( R.string.landing_page) ) );

                        // Set before startActivity, so the flag is already in place when this
                        // screen resumes after the SMS app.
                        mSmsSent = true;

                        try
                        {
                            startActivity( sendIntent );
                        }
                        catch( Exception e )
                        {
                            // startActivity throws when no app can take the intent. In that case
                            // the screen closes after a toast instead of waiting for a return.
                            mLoadingDialog.dismiss();

                            Toast.makeText( this, getResources().getString( R.string.no_sms_application_toast ), Toast.LENGTH_LONG ).show();

                            finish();
                        }
                    }
                    else
                        mLoadingDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Syncs contacts, then shows the ones that can be invited
     */
    private void syncContacts()
    {
        SyncContactsRequest contactsRequest = new SyncContactsRequest( this, new SyncContactsRequest.OnCompleteListener()
        {
            @Override
            public void onComplete( Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts )
            {
                // Ends the pull-to-refresh state even when the activity is finishing.
                mContactList.onRefreshComplete();

                // Written before the finishing check, so a sync that completes after the user left
                // still counts for the next visit.
                UserSettings.getInstance().setSetting( InviteContactActivity.this, "hasSyncedContacts", "true" );

                // A screen the user has left has no views or dialog to update
                if( isFinishing() )
                    return;

                // Only inviteContacts are listed; favoriteContacts are not used here. Re-applying
                // the search text keeps the user's filter across a refresh.
                mAdapter = new InviteContactsAdapter( InviteContactActivity.this, inviteContacts );
                mAdapter.filter( ( (EditText) findViewById( R.id.create_group_search_bar ) ).getText().toString() );
                mContactList.setAdapter( mAdapter );

                mLoadingDialog.dismiss();
            }
        } );

        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing on the serial default.
        contactsRequest.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    /**
     * Loads the contacts that can be invited without syncing
     */
    private void getContacts()
    {
        GetContactsRequest contactsRequest = new GetContactsRequest( this, new GetContactsRequest.OnCompleteListener()
        {
            @Override
            public void onComplete( Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts )
            {
                // No onRefreshComplete is called here, because the pull-to-refresh path only ever
                // calls syncContacts.
                if( isFinishing() )
                    return;

                mAdapter = new InviteContactsAdapter( InviteContactActivity.this, inviteContacts );
                mAdapter.filter( ( (EditText) findViewById( R.id.create_group_search_bar ) ).getText().toString() );
                mContactList.setAdapter( mAdapter );

                mLoadingDialog.dismiss();
            }
        } );

        contactsRequest.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }
}
