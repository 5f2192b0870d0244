/*
 * Shows a list of Message entries in a RecyclerView, with a separate empty-state view shown while
 * the list has no items. onCreate inflates the layout, then findViews looks up the list and the
 * empty view, then initRecyclerView attaches a vertical LinearLayoutManager and a MessageAdapter.
 * That order matters because initRecyclerView dereferences recyclerView. The adapter reads the
 * shared messages field directly and creates MessageViewHolder instances, which tag their item
 * views with themselves and render the title, description and a relative timestamp.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.msger.model.Message;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

import s5.TimeFormatter;

public class AppMessageActivity extends AbsActionbarActivity {
    public static final String TAG = "AppMessageActivity";
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public View emptyView;
    /**
     * Backing data for the adapter, read on every count and bind call, so a change only appears
     * after the adapter is notified.
     */
    public List<Message> messages = new ArrayList<>();

    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
    }

    public final void findViews() {
        emptyView = findViewById(R.id.empty_message_layou);
        recyclerView = (RecyclerView)findViewById(R.id.app_msg_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);
        findViews();
        initRecyclerView();
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageViewHolder holder = (MessageViewHolder) v.getTag();
        }
    };

    public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder>{

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msg_listitem_layout, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Setting the empty view's visibility here makes it follow the list size whenever
            // RecyclerView asks for the count: zero messages shows the empty layout, and one or
            // more hides it.
            emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
            return messages.size();
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            holder.bind(messages.get(position), position);
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder{
        public int position;
        public ImageView icon;
        public TextView title;
        public TextView desc;
        public TextView time;
        public Message message;
        public MessageViewHolder(View itemView) {
            super(itemView);
            // The holder is stored as the item view's tag, so a click listener that is handed only
            // the View can get back to its holder and the bound Message.
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
            icon = (ImageView)itemView.findViewById(R.id.iv_msg_icon);
            title = (TextView)itemView.findViewById(R.id.tv_msg_title);
            desc = (TextView)itemView.findViewById(R.id.tv_msg_des);
            time = (TextView)itemView.findViewById(R.id.tv_msg_time);
        }

        /**
         * Keeps the message and its position on the holder for later lookups, then fills the text
         * views; the icon view is not touched here.
         */
        public final void bind(Message message, int position) {
            this.message = message;
            this.position = position;
            this.title.setText(message.title);
            this.desc.setText(message.des);
            TextView tv = time;
            // Chooses the label by day offset: offset 0 shows the today string plus the time of
            // day, -1 shows the yesterday string plus the time, and any other day falls through to
            // a full date and time.
            if(TimeFormatter.isDaysFromToday(message.time, 0)) {
                tv.setText(getString(R.string.date_comm_today)
                        + " " + TimeFormatter.formatTime(message.time, true));
            }else if(TimeFormatter.isDaysFromToday(message.time, -1)) {
                tv.setText(getString(R.string.date_comm_yesterday)
                        + " " + TimeFormatter.formatTime(message.time, true));
            }else{
                tv.setText(TimeFormatter.formatDateTime(message.time, true));
            }
        }
    }
}
