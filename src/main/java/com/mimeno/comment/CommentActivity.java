/*
 * Shows the comments for one message in a list, pages further comments in, and posts new ones.
 * onCreate reads the session id from shared preferences and the message id and title from the
 * intent, wires the buttons and a footer, then starts a CommentAsyncTask. Each load sends the
 * stored paging stamp and saves the reply's stamp as "morestamp". Its onPostExecute then either
 * builds the header and adapter or appends rows to the adapter's lists, steered by the string
 * flags isgetnew and isc. A successful post sends message 1 to the handler, which loads the next
 * page the same way.
 */
package com.mimeno.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.PublicUtil;
import com.mimeno.R;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends Activity {
    private SharedPreferences prefs;
    private ListView commentListView;
    private EditText commentEdit;
    private Button commitButton;
    private Button searchButton;
    private Button backButton;
    private LinearLayout loadingLayout;
    private LinearLayout headerLayout;
    /**
     * Created by the first load; later loads append to the lists it holds, so it must exist before
     * any append path runs.
     */
    private myCommentAdapter myAdapter;
    private AlertDialog allDialog;
    /**
     * Used by commitCommentAsyncTask, which shows it in onPreExecute and dismisses it in
     * onPostExecute; CommentAsyncTask has its own field of the same name.
     */
    private ProgressDialog progressDialog;
    private LinearLayout line1, line2;
    private Bundle extras;
    private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);

    private String sessionid;
    private String msgid;
    /**
     * Paging stamp sent with each load request; empty on the first load, then taken from the
     * "morestamp" preference written by the previous reply.
     */
    private String msgstamp = "";
    /**
     * Together with isgetnew this picks the onPostExecute path: isgetnew "0" with isc "1" builds
     * the header and adapter, isgetnew "1" with isc "1" appends rows.
     */
    private String isc = "1";
    /**
     * Becomes "1" after the first footer click or successful post and is not set back, so every
     * later load appends instead of rebuilding.
     */
    private String isgetnew = "0";
    private String myTitle = "";
    private int mycount = 0;
    /**
     * Decides whether a CommentAsyncTask shows its progress dialog; footer loads set it false and
     * a post sets it true again.
     */
    private boolean isShow = true;
    /**
     * Guards the footer link: cleared on click and set again at the end of each load's
     * onPostExecute, so a second click during a load starts no second task.
     */
    private boolean doubleClick = true;
    /**
     * Written on the background thread by doInBackground, then read in onPostExecute for the total
     * shown in the header.
     */
    private Comment mycomment;
    private TextView moreButton;
    private ProgressBar moreprocess;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Message 0 shows the footer link and hides the spinner. Message 1 reloads after a
            // post. Message 2 makes the search button unclickable after a failed load.
            switch (msg.what) {
            case 0:
                moreButton.setVisibility(View.VISIBLE);
                moreprocess.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Both flags are set so the reload appends the new page to the existing adapter
                // instead of adding a second header.
                isgetnew = "1";
                isc = "1";
                // The stamp saved by the last load decides which page the server returns next.
                msgstamp = prefs.getString("morestamp", "");
                new CommentAsyncTask().execute(new Void[] {
                    null
                });
                break;
            case 2:
                searchButton.setClickable(false);
                break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comment);

        // The same preferences file holds the session id read below and the "morestamp" value
        // written by every load.
        prefs = this.getBaseContext().getSharedPreferences("mimenoPrefs",
                MODE_PRIVATE);

        commentListView = (ListView) this.findViewById(R.id.commentlist);

        line2 = (LinearLayout) this.findViewById(R.id.line2);
        extras = this.getIntent().getExtras();

        sessionid = prefs.getString("sessionid", "");
        // extras must not be null: the starting intent has to carry "id" and "title".
        msgid = extras.getString("id");
        myTitle = extras.getString("title");

        // Wraps the footer so it can be centered inside loadingLayout, which is attached to the
        // list only when a reply flags more comments.
        FrameLayout layout = new FrameLayout(this);

        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CommentActivity.this.finish();
            }
        });

        commentEdit = (EditText) this.findViewById(R.id.commit);

        commitButton = (Button) this.findViewById(R.id.commitButton);
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Makes the reload that follows a successful post show a progress dialog, even
                // after footer loads cleared the flag.
                isShow = true;
                new commitCommentAsyncTask().execute(new Void[] {
                    null
                });

            }
        });

        searchButton = (Button) this.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the input row line2, focuses the edit field and toggles the soft keyboard;
                // the back key hides the keyboard and the row again.
                commentEdit.requestFocus();
                line2.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) commentEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        FrameLayout footer = (FrameLayout) View.inflate(this,
                R.layout.hotnews_foot2, null);
        moreButton = (TextView) footer.findViewById(R.id.hotnews_more);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (doubleClick) {
                    moreprocess.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.INVISIBLE);
                    // Footer loads run without a dialog; the footer's own spinner shows progress
                    // instead.
                    isShow = false;
                    // Switches onPostExecute to the append path, so the page lands under the
                    // existing rows.
                    isgetnew = "1";
                    msgstamp = prefs.getString("morestamp", "");

                    new CommentAsyncTask().execute(new Void[] {
                        null
                    });
                }

                // Cleared after the check, so further clicks do nothing until onPostExecute sets
                // it back.
                doubleClick = false;

            }
        });
        moreButton.setGravity(Gravity.CENTER_HORIZONTAL);
        moreprocess = (ProgressBar) footer
                .findViewById(R.id.progressBar1);

        layout.addView(footer, WClayoutParams);

        loadingLayout = new LinearLayout(this);

        loadingLayout.addView(layout, WClayoutParams);

        loadingLayout.setGravity(Gravity.CENTER);

        // Initial load: isgetnew "0", isc "1", an empty stamp and isShow true, so a dialog is
        // shown and the header and adapter get built.
        new CommentAsyncTask().execute(new Void[] {
                null
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and the input row; the key is then still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
            line2.setVisibility(View.INVISIBLE);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches one page of comments off the main thread and applies it to the list. Its result
     * holds four lists: senders, dates, texts, and a one-entry list with the reply's ismore value.
     */
    public class CommentAsyncTask extends
            AsyncTask<Void, Void, List<List<String>>> {//0参数类型，1过程参数返回类型，2结果类型

        /**
         * Non-null only when onPreExecute ran with isShow true; the activity field of the same
         * name is left to the post task.
         */
        private ProgressDialog progressDialog;

        @Override
        protected List<List<String>> doInBackground(Void... params) {
            String request = CommentUtil.getCommentString(Config.SERVER_PID, sessionid,
                    msgid, msgstamp);
            // A null response makes the task return null, which onPostExecute treats as a network
            // failure.
            String response = PublicUtil.getResponseStr(request);

            if (response != null) {

                mycomment = CommentUtil.parseComment(response);

                // Saved right away so the next footer click or post-triggered reload asks for the
                // following page.
                prefs.edit().putString("morestamp", mycomment.getMsgstamp())
                        .commit();

                List<CommentNode> lcn = mycomment.getlCommentNodes();

                List<List<String>> datalist = new ArrayList<List<String>>();
                List<String> commentUser = new ArrayList<String>();
                List<String> commentTimer = new ArrayList<String>();
                List<String> comment = new ArrayList<String>();
                List<String> ismore = new ArrayList<String>();

                // A reply without a comments element leaves the node list null, giving three empty
                // lists rather than an error.
                if (lcn != null && lcn.size() > 0) {

                    int size = lcn.size();

                    // Index i in each of the three lists belongs to the same comment; the adapter
                    // relies on that alignment.
                    for (int i = 0; i < size; i++) {
                        CommentNode cn = lcn.get(i);
                        commentUser.add(cn.getFrom());
                        comment.add(cn.getText());
                        commentTimer.add(cn.getDate());
                    }

                }

                // Example: ismore "1" gives result.get(3) = ["1"], which makes onPostExecute
                // attach the footer.
                ismore.add(mycomment.getIsmore());

                datalist.add(commentUser);
                datalist.add(commentTimer);
                datalist.add(comment);
                datalist.add(ismore);

                return datalist;
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(List<List<String>> result) {

            if (result != null && result.size() > 0) {

                // The dialog exists only when onPreExecute saw isShow true; isShow may have
                // changed since (a post while a footer page loads).
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The footer is attached only once; the footer count check keeps later pages from
                // adding a second copy.
                if (result.get(3).get(0).trim().equals("1")) {

                    if (commentListView.getFooterViewsCount() < 1) {
                        commentListView.addFooterView(loadingLayout);
                    }
                }

                if (isgetnew.trim().equals("0")) {
                    if (isc.trim().equals("1")) {

                        // Built only on the first load; it shows the title and the reply's total
                        // followed by fixed text.
                        headerLayout = new LinearLayout(CommentActivity.this);

                        headerLayout.setPadding(0, 3, 0, 3);

                        headerLayout.setOrientation(LinearLayout.VERTICAL);

                        headerLayout
                                .setBackgroundResource(R.drawable.comment_title_bj);

                        TextView title = new TextView(CommentActivity.this);
                        title.setTextSize(18);
                        title.setText(myTitle);
                        title.setGravity(Gravity.CENTER);
                        headerLayout.addView(title);

                        TextView allCe = new TextView(CommentActivity.this);
                        allCe.setTextSize(15);
                        allCe.setTextColor(0x67676767);
                        allCe.setText(mycomment.getTotal() + "条评论");
                        allCe.setGravity(Gravity.CENTER);
                        headerLayout.addView(allCe);

                        commentListView.addHeaderView(headerLayout);

                        // The adapter keeps these result lists themselves, so the append path can
                        // add to them. Example: a first page of 10 comments gives count 10.
                        myAdapter = new myCommentAdapter(result.get(0).size(),
                                result.get(0), result.get(1), result.get(2));

                        commentListView.setAdapter(myAdapter);

                    } else if (isc.trim().equals("0")) {
                        if (result.get(0).size() > 0) {
                            mycount = result.get(0).size();
                            if (result.get(0).size() == 0) {
                                Toast.makeText(CommentActivity.this, "无新数据",
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                myAdapter.count += result.get(0).size();
                                myHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                } else if (isgetnew.trim().equals("1")) {

                    List<String> ismore = result.get(3);

                    if (isc.trim().equals("1")) {

                        // Example: 10 rows are shown and 5 comments arrive, so count becomes 15
                        // and positions 10 to 14 read the appended entries.
                        int size = result.get(0).size();
                        if (size != 0) {

                            // 往请求的新数据中追加若干条数据
                            myAdapter.count += size;

                            // 把请求到的数据加到现有集合中，并刷新adapter
                            for (int i = 0; i < size; i++) {

                                myAdapter.comment.add(result.get(2).get(i));
                                myAdapter.commentTimer
                                        .add(result.get(1).get(i));
                                myAdapter.commentUser.add(result.get(0).get(i));

                            }
                            // GONE here, where message 0 uses INVISIBLE, so the spinner takes no
                            // space until the next click shows it.
                            moreprocess.setVisibility(View.GONE);
                            moreButton.setVisibility(View.VISIBLE);
                            myAdapter.notifyDataSetChanged();

                        } else {

                            // An empty page ends paging: the footer is removed, so no further page
                            // can be requested.
                            commentListView.removeFooterView(loadingLayout);
                            Toast.makeText(CommentActivity.this, "无新数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // The dialog is dismissed only if this task showed it; a footer page shows the
                // footer link again. Message 2 then locks the search button.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    Toast.makeText(CommentActivity.this, "网络异常",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommentActivity.this, "网络异常",
                            Toast.LENGTH_SHORT).show();
                    myHandler.sendEmptyMessage(0);
                }

                myHandler.sendEmptyMessage(2);
            }

            // Reset after success and failure alike, so the footer link can start the next load.
            doubleClick = true;

        }

        @Override
        protected void onPreExecute() {
            // Footer loads skip the dialog; the initial load and each reload after a post show it.
            if (isShow) {
                progressDialog = ProgressDialog.show(CommentActivity.this, "",
                        "加载评论", true);
                progressDialog.setIndeterminateDrawable(getResources()
                        .getDrawable(R.drawable.myprocess));// 设置 ProgressDialog 的进度条图片
            }
        }
    }

    /**
     * Posts the edit field's text for this message; a reply whose ret attribute is "0" counts as
     * success.
     */
    public class commitCommentAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String request = CommentUtil.commitCommentString(Config.SERVER_PID, sessionid,
                    commentEdit.getText().toString(), msgid);
            String response = PublicUtil.getResponseStr(request);
            // A null response or failed parse yields null, which onPostExecute reports as a failed
            // post.
            String backCommit = CommentUtil.parseCommitComment(response);

            // The reload started by message 1 sets isc to "1" again, so it takes the append path
            // either way.
            isc = "1";
            return backCommit;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the activity-level dialog that this task's onPreExecute showed.
            progressDialog.dismiss();

            if (result != null && result.trim().equals("0")) {
                Toast.makeText(CommentActivity.this, "评论已提交成功，正在审核中",
                        Toast.LENGTH_SHORT).show();
                // The reload is left to the handler, which requests the page after the stored
                // stamp and appends it.
                myHandler.sendEmptyMessage(1);
            } else {
                Toast.makeText(CommentActivity.this, "评论未能成功发布",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(CommentActivity.this, "",
                    "发表评论", true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.myprocess));
        }

    }

    /**
     * Holds three parallel lists and a separate row count; count must not exceed the lists' sizes,
     * because getView reads all three at each position.
     */
    class myCommentAdapter extends BaseAdapter {

        /**
         * Kept apart from the list sizes and raised by the load paths as they append.
         */
        private int count;
        private List<String> commentUser;
        private List<String> commentTimer;
        private List<String> comment;

        public myCommentAdapter(int count, List<String> commentUser,
                List<String> commentTimer, List<String> comment) {
            this.count = count;
            this.commentUser = commentUser;
            this.commentTimer = commentTimer;
            this.comment = comment;

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; row data is read straight from the lists in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new commentitem row and fills its three text views from the
            // lists at that position.
            LinearLayout linearLayout = (LinearLayout) View.inflate(
                    CommentActivity.this, R.layout.commentitem, null);

            TextView commentUserTV = (TextView) linearLayout
                    .findViewById(R.id.commentuser);
            TextView commentTimeTV = (TextView) linearLayout
                    .findViewById(R.id.commenttime);
            TextView commentTV = (TextView) linearLayout
                    .findViewById(R.id.comment);

            commentUserTV.setText(commentUser.get(position));
            commentTimeTV.setText(commentTimer.get(position));
            commentTV.setText(comment.get(position));

            return linearLayout;
        }

    }
}
