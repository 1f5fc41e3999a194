/*
 * Binds a list of NilaiData to row_list_nilai rows in a RecyclerView. Tapping a row's delete card
 * calls klikBtnDelete on the hosting NilaiActivity with the item and its current position. A tap
 * on a whole row goes to the optional ItemClickListener. updateList swaps in a new list, while
 * addItem and removeItem change the current list in place for swipe delete and undo. The Context
 * given to the constructor must be a NilaiActivity, or the delete click fails its cast.
 */
package com.syvifen.catatabsen.nilai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.nilai.NilaiActivity;
import com.syvifen.catatabsen.nilai.pojo.NilaiData;

import java.util.List;

public class NilaiAdapter extends RecyclerView.Adapter<NilaiAdapter.ViewHolder> {

    private List<NilaiData> nilaiDataList;
    /**
     * Kept so the delete handler can cast it to NilaiActivity.
     */
    Context contextAdapter;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public NilaiAdapter(Context context, List<NilaiData> nilaiDataList) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.nilaiDataList = nilaiDataList;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_nilai, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the itemView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The class and subject getters must not return null, because they are trimmed directly.
        final NilaiData nilaiData = nilaiDataList.get(position);
         String nilaiKelas = nilaiData.getNilaiKelas().trim();
         String nilaiMatapelaran = nilaiData.getNilaiMatapelaran().trim();
         String nilaiTugasinfo = nilaiData.getNilaiTugasinfo();

        holder.tvRuangkelas.setText(nilaiKelas);
        holder.tvMatapelajaran.setText(nilaiMatapelaran);
        // An empty info string is shown as "-".
        holder.tvTugasinfo.setText(nilaiTugasinfo.equalsIgnoreCase("") ? "-" : nilaiTugasinfo);
        // A subject of exactly "-" hides the subject row. The else branch is needed because
        // recycled rows keep the visibility of the item they showed before.
        if(nilaiMatapelaran.equalsIgnoreCase("-")){
            holder.linPelajaran.setVisibility(View.GONE);
        } else {
            holder.linPelajaran.setVisibility(View.VISIBLE);
        }


        // The position is read when the click happens, not when the row is bound, so it stays
        // correct after earlier inserts or removals.
        holder.cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NilaiActivity) contextAdapter).klikBtnDelete(nilaiData, holder.getAdapterPosition());
            }
        });

    }



    // untuk update semua item didalam recyler view dengan nilai itemclick
    public void updateList(List<NilaiData> homeDataList) {
        // The list is kept by reference, so later addItem and removeItem calls change the caller's
        // list too.
        this.nilaiDataList = homeDataList;
        notifyDataSetChanged();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout linHadir;
        private LinearLayout linPelajaran;
        private TextView tvRuangkelas;
        private TextView tvMatapelajaran;
        private TextView tvTugasinfo;
        private TextView tvTotalsakit;
        private TextView tvTotalizin;
        private TextView tvTotalalfa;
        private CardView cvDelete;


        ViewHolder(View itemView) {
            super(itemView);
            linHadir = itemView.findViewById(R.id.linHadir);
            linPelajaran = itemView.findViewById(R.id.linPelajaran);
            tvRuangkelas = itemView.findViewById(R.id.tvRuangkelas);
            tvMatapelajaran = itemView.findViewById(R.id.tvMatapelajaran);
            tvTugasinfo = itemView.findViewById(R.id.tvTugasinfo);
            cvDelete = itemView.findViewById(R.id.cvDelete);
            // A tap anywhere on the row goes to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    //-----------------------------------------------------(START SWIPE DELETE/UNDO)==
    public List<NilaiData> getNilaiDataList() {
        return nilaiDataList;
    }

    public void addItem(int position, NilaiData nilaiData) {
        // position must be between 0 and size inclusive; otherwise List.add throws.
        nilaiDataList.add(position, nilaiData);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        nilaiDataList.remove(position);
        notifyItemRemoved(position);
        // Rebinding from the removed index to the end refreshes the rows whose positions moved up
        // by one.
        notifyItemRangeChanged(position, getNilaiDataList().size());
    }

    //-----------------------------------------------------(END SWIPE DELETE/UNDO)==

    // total data rows
    @Override
    public int getItemCount() {
        return nilaiDataList.size();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
