/*
 * Shows the user's inbox messages fetched from the server, records the ids of tapped messages and
 * opens their links. onCreateView builds the views, starts loadMessages, restores the tapped ids
 * from UserPrefs and then builds the adapter over the same messages list that the response fills.
 * On success, loadMessages fills messages, saves the received ids and sets the badge count through
 * UserPrefs; pull-to-refresh runs it again after clearing the adapter. The tapped ids go back to
 * UserPrefs in onDestroyView. The fragment registers as MenuActivity's back-press handler, so a
 * back press replaces nav_frame with OtherFragment.
 */
package app.sample.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.adapters.MessageAdapter;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;
import models.InboxMessage;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the back handler that MenuActivity is given.
 */
public class InboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler
{
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView inboxList;
    /**
     * The adapter is built over this same list; loadMessages inserts into it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<InboxMessage> messages;
    /**
     * Ids of tapped messages, restored with prefs.getList and saved with prefs.setList; the click
     * handler adds each id once.
     */
    private ArrayList<String> selectedIds;
    private ProgressDialog progressDialog;

    private MessageAdapter inboxAdapter;
    private LinearLayout emptyLayout, explainLayout;
    private TextView filterText;
    private View connectionBlock;
    private Button retryButton;

    private String inboxUrl = "https://backend.example/sample/getmessage.php";

    /**
     * Ids from the latest load, rebuilt on every call and stored with prefs.setSecondList on
     * success.
     */
    private ArrayList<String> messageIds;
    private UserPrefs prefs;
    private FragmentNavigator navigator;
    /**
     * Created on the first loadMessages call, then stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    private String selectedTitle, selectedShortContent, selectedBigContent, selectedLink;


    /**
     * getActivity() must be a MenuActivity, or the cast throws ClassCastException; onBackPressed
     * clears this registration.
     */
    public void attachToActivity() {
        ((MenuActivity)getActivity()).setBackPressHandler(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inbox, container,false);
        inboxList = v.findViewById(R.id.fragment_inbox_listview);

        emptyLayout = v.findViewById(R.id.nothing_layout_inbox);
        explainLayout = v.findViewById(R.id.inbox_explain_ll);
        filterText = v.findViewById(R.id.inbox_filter_tv);

        connectionBlock = v.findViewById(R.id.connection_block);
        retryButton = v.findViewById(R.id.try_again_btn);

        swipeRefresh = v.findViewById(R.id.swipeRefresh);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        prefs = new UserPrefs(getContext());

        swipeRefresh.setOnRefreshListener(this);
        inboxList.setHasFixedSize(true);

        messages = new ArrayList<>();

        navigator = new FragmentNavigator(getContext());
        // loadMessages runs before inboxAdapter exists. Volley delivers the response on the main
        // thread, so the callback runs only after onCreateView has returned and the adapter is
        // set.
        loadMessages();

        // Get back selected ids from Prefs as the entities selected before
        selectedIds = prefs.getList();
        // The adapter receives the very messages and selectedIds list objects that this fragment
        // adds to later.
        inboxAdapter = new MessageAdapter(getContext(), messages, selectedIds,"پیام");
        inboxAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, View v)
            {
                selectedTitle = inboxAdapter.getTitle(position);
                selectedShortContent = inboxAdapter.getSender(position);
                selectedBigContent = inboxAdapter.getDate(position);
                selectedLink = inboxAdapter.getLink(position);
                String selectedId = inboxAdapter.getMessageId(position);

                // The tapped row is greyed at once, and its id joins selectedIds only if absent,
                // e.g. tapping the same message twice leaves one entry.
                v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_200));
                if (selectedIds.isEmpty() || !selectedIds.contains(selectedId)) {
                    selectedIds.add(selectedId);
                }

                // An empty link shows only the no_link message; any other value is passed to
                // NetworkHelper.openUrl.
                if (selectedLink.isEmpty())
                    Toast.makeText(getContext(),getResources().getString(R.string.no_link), Toast.LENGTH_SHORT).show();
                else
                {
                    NetworkHelper networkHelper = new NetworkHelper(getContext());
                    networkHelper.openUrl(selectedLink);

                }

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        inboxList.setLayoutManager(linearLayoutManager);
        inboxList.setItemAnimator(new DefaultItemAnimator());
        inboxList.setAdapter(inboxAdapter);

        // Registration happens last, once the view and adapter are ready.
        attachToActivity();
        return v;
    }

    /**
     * Saving here keeps every id tapped while this view existed, so the next onCreateView restores
     * them.
     */
    @Override
    public void onDestroyView(){
        // selectedIds is saved before super.onDestroyView() runs.
        prefs.setList(selectedIds);
        super.onDestroyView();
    }

    /**
     * Clears itself as MenuActivity's back handler, then replaces nav_frame with OtherFragment.
     */
    @Override
    public void onBackPressed() {
        ((MenuActivity)getActivity()).setBackPressHandler(null);
        navigator.replace(new OtherFragment(),R.id.nav_frame);
    }

    /**
     * Pull-to-refresh asks the adapter to clear its messages and then loads again.
     */
    @Override
    public void onRefresh() {
        inboxAdapter.clearMessages();
        loadMessages();
    }

    /**
     * Posts to inboxUrl with no form parameters, since the anonymous request subclass below
     * overrides nothing.
     */
    public void loadMessages()
    {
        connectionBlock.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        // A fresh list on each call, so the ids saved on success are those of this response alone.
        messageIds = new ArrayList<>();
        StringRequest strReq = new StringRequest(Request.Method.POST, inboxUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String Response) {
                // The response can arrive after the fragment is detached; without a context,
                // getResources and Toast would fail, so the result is dropped.
                if (getContext() == null) return;
                try {

                    JSONObject jObj = new JSONObject(Response);
                    int success = jObj.getInt("success");
                    // success 1 reads the messages from the "reserves" array, while 0 shows the
                    // failed_add message.
                    switch (success) {
                        case 1:

                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.GONE);

                            JSONArray jArray = jObj.getJSONArray("reserves");
                            for(int i = 0; i < jArray.length(); i++){

                                JSONObject jo_inside = jArray.getJSONObject(i);

                                String m_id = jo_inside.getString("m_id");

                                String m_title = jo_inside.getString("m_title");
                                String m_short_content = jo_inside.getString("m_short_content");
                                String m_big_content = jo_inside.getString("m_big_content");
                                String m_link = jo_inside.getString("m_link");
                                String m_start_date = jo_inside.getString("m_start_date");
                                InboxMessage inboxMessage;
                                inboxMessage = new InboxMessage(m_title,m_big_content, m_short_content,m_link,m_id,false,m_start_date);

                                // add(i, …) keeps server order and places the new rows ahead of
                                // anything already in messages, e.g. with two old rows, new rows
                                // take indices 0 and 1 and the old ones move to 2 and 3.
                                messageIds.add(i,m_id);
                                messages.add(i, inboxMessage);

                            }

                            // Counts the whole messages list, including any rows still held from
                            // earlier loads.
                            if (messages.size()<1)
                                emptyLayout.setVisibility(View.VISIBLE);
                            else
                                emptyLayout.setVisibility(View.GONE);

                            inboxAdapter.notifyDataSetChanged();
                            // After a successful load the received ids are stored and the badge
                            // count is set to "0".
                            prefs.setSecondList(messageIds);
                            prefs.setBadgeCount("0");
                            break;

                        case 0:
                            swipeRefresh.setRefreshing(false);
                            Toast.makeText(getContext(),getResources().getString(R.string.failed_add),Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {

                    // The retry button's listener is attached only here and in the error listener,
                    // each time to rerun loadMessages.
                    swipeRefresh.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadMessages();
                        }
                    });

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        loadMessages();
                    }
                });
            }
        }) {
        };

        // A 20 s timeout with one retry; the multiplier 1.0 makes the retry wait 40 s.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        SslSocketFactoryProvider sslFactory=new SslSocketFactoryProvider(getContext());
        // The screen's request queue is built on the first call, using the socket factory from
        // SslSocketFactoryProvider.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslFactory.getSocketFactory()));
        }
        requestQueue.add(strReq);
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatch threads before the fragment is destroyed and clears the
        // field.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
