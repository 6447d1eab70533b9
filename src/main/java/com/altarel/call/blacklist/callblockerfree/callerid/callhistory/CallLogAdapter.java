/*
 * Binds a list of call log entries to RecyclerView rows. onCreateViewHolder inflates a row through
 * inflateViewHolder, and onBindViewHolder hands off to bindItem, which fills in the time, number,
 * duration and a call type icon. Every count and bind reads whatever list `calls` holds at that
 * moment, so setCalls swaps the list and asks the view to redraw every row. formatCallTime turns a
 * millisecond timestamp into "Today" plus a clock time, or into a full weekday date.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.callhistory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {

    private ArrayList<CallLogEntry> calls;
    private Context context;

    public CallLogAdapter(Context context, ArrayList<CallLogEntry> calls) {
        this.context = context;
        this.calls = calls;
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Both year and day-of-year must match the current date in the default time zone, so the same
     * calendar day one year earlier gets the long form. "hh" is a 12-hour clock with an AM/PM
     * marker: a call at 14:05 today shows "Today 02:05 PM", and an older one shows something like
     * "Monday, March 04 2019 02:05 PM".
     */
    public String formatCallTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();

        boolean sameDay = today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);

        if (sameDay)
            return "Today " + DateFormat.format("hh:mm a", calendar);
        else {
            return DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", calendar).toString();
        }
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }


    public void bindItem(CallLogViewHolder holder, int position) {
        final CallLogEntry item = calls.get(position);
        holder.callTimeView.setText(formatCallTime(item.getDate()));
        holder.numberView.setText(item.getPhone());
        holder.durationView.setText(item.getDurationText());
        // The type string is compared exactly and case-sensitively, and every value other than
        // "Outgoing" or "Incoming" gets the missed-call icon. A null type throws here.
        if (item.getType().equals("Outgoing"))
            holder.callTypeIcon.setImageResource(R.drawable.iv_outgoingcall);
        else if (item.getType().equals("Incoming"))
            holder.callTypeIcon.setImageResource(R.drawable.iv_incomingcall);
        else
            holder.callTypeIcon.setImageResource(R.drawable.iv_misscalled);
    }

    /**
     * Stores the given list itself, not a copy, and notifyDataSetChanged rebinds all rows with no
     * per-item animation.
     */
    public void setCalls(ArrayList<CallLogEntry> calls) {
        this.calls = calls;
        notifyDataSetChanged();
    }

    public CallLogViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.user_profile_calllog_item, viewGroup, false);
        return new CallLogViewHolder(itemView);
    }

    /**
     * Looks up the four child views once per inflated row, so bindItem only sets their contents.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        TextView callTimeView;
        TextView numberView;
        TextView durationView;
        ImageView callTypeIcon;

        public CallLogViewHolder(View appView) {
            super(appView);
            callTimeView = (TextView) appView.findViewById(R.id.txtCallTime);
            numberView = (TextView) appView.findViewById(R.id.txtNumber);
            durationView = (TextView) appView.findViewById(R.id.txtCallDuration);
            callTypeIcon = (ImageView) appView.findViewById(R.id.icnCallType);
        }
    }
}
