/*
 * Shows course rows in a RecyclerView from a list of PelajaranData that the adapter holds by
 * reference. Each row shows its 1-based position as an order number and the trimmed name. A row
 * gets a grey background and a visible icon when its active flag is "N". updateList swaps the
 * whole list, while addItem and removeItem change it in place and renumber the rows that follow.
 * getPelajaranDataList returns that same list object, so callers can check whether it is their
 * own.
 */
package com.syvifen.catatabsen.pelajaran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.pelajaran.pojo.PelajaranData;

import java.util.List;

public class PelajaranAdapter extends RecyclerView.Adapter<PelajaranAdapter.ViewHolder> {
    Context contextAdapter;
    /**
     * The constructor and updateList keep the caller's list itself, and addItem/removeItem change
     * it in place, so the caller's list changes too.
     */
    private List<PelajaranData> pelajaranDataList;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; taps are ignored until then.
     */
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public PelajaranAdapter(Context context, List<PelajaranData> pelajaranDataList) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.pelajaranDataList = pelajaranDataList;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_pelajaran, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PelajaranData pelajaranData = pelajaranDataList.get(position);
        String pelajaranNama = pelajaranData.getPelajaranNama().trim();

        // Both branches set both the background and the icon because rows are recycled: a reused
        // row would otherwise keep the inactive look. The name and flag must be non-null, since
        // trim and equalsIgnoreCase are called on them.
        if (pelajaranData.getPelajaranAktif().equalsIgnoreCase("N")){
            holder.linPelajaran.setBackgroundColor(contextAdapter.getResources().getColor(R.color.grey_200));
            holder.imgNonaktif.setVisibility(View.VISIBLE);
        }else{
            holder.linPelajaran.setBackgroundColor(contextAdapter.getResources().getColor(R.color.grey_50));
            holder.imgNonaktif.setVisibility(View.GONE);
        }
        // The number comes from the position, not the data (index 0 shows 1), which is why addItem
        // and removeItem rebind the rows after the change.
        holder.tvUrutan.setText(String.valueOf(position+1));
        holder.tvPelajarannama.setText(pelajaranNama);
    }

    public void updateList(List<PelajaranData> pelajaranDataList) {
        this.pelajaranDataList = pelajaranDataList;
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return pelajaranDataList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout linPelajaran;
        private TextView tvUrutan;
        private TextView tvPelajarannama;
        private ImageView imgNonaktif;

        ViewHolder(View itemView) {
            super(itemView);
            linPelajaran = itemView.findViewById(R.id.linPelajaran);
            tvUrutan = itemView.findViewById(R.id.tvUrutan);
            tvPelajarannama = itemView.findViewById(R.id.tvPelajarannama);
            imgNonaktif = itemView.findViewById(R.id.imgNonaktif);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed
            // or a layout is pending, and the listener receives that value as given.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // returns the current data list
    public List<PelajaranData> getPelajaranDataList() {
        return pelajaranDataList;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for row click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void addItem(int positionUrut, PelajaranData pelajaranData) {
        pelajaranDataList.add(positionUrut, pelajaranData);
        notifyItemInserted(positionUrut);
        // Rebinds from the insert point on so later rows show their new numbers; e.g. inserting at
        // index 2 of 5 rows makes the old rows 3 to 5 read 4 to 6.
        notifyItemRangeChanged(positionUrut, pelajaranDataList.size());
    }

    public void removeItem(int position) {
        pelajaranDataList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
        // Rows after the removed one move up and must be rebound, or they would keep their old
        // numbers.
        notifyItemRangeChanged(position, pelajaranDataList.size());
    }
}
