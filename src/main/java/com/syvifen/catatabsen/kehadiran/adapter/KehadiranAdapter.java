/*
 * Shows a list of attendance sessions in a RecyclerView and lets the hosting screen delete rows or
 * react to row taps. Each KehadiranData item is turned into one card holding room, subject, a time
 * range and four count strings. The adapter holds the caller's list itself, not a copy, so
 * addItem, removeItem and updateList change what getKehadiranDataList returns. Delete taps go
 * straight to KehadiranActivity, while whole-row taps go to an optional ItemClickListener set
 * through setClickListener.
 */
package com.syvifen.catatabsen.kehadiran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.kehadiran.KehadiranActivity;
import com.syvifen.catatabsen.kehadiran.pojo.KehadiranData;

import java.util.List;

public class KehadiranAdapter extends RecyclerView.Adapter<KehadiranAdapter.ViewHolder> {

    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    /**
     * Used for string resources and for the cast to KehadiranActivity on delete, so it must be
     * that activity.
     */
    Context contextAdapter;
    /**
     * Same list object the caller passed in, so outside changes to it show up only after a notify
     * call.
     */
    private List<KehadiranData> kehadiranDataList;

    // data is passed into the constructor
    public KehadiranAdapter(Context context, List<KehadiranData> data) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.kehadiranDataList = data;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_hadir, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The room and subject getters are trimmed below, so both must be non-null for every bound
        // item.
        final KehadiranData kehadiranData = kehadiranDataList.get(position);

        String jam = kehadiranData.getHadirJammulai() + " - " + kehadiranData.getHadirJamselesai();
        String ruangKelas = kehadiranData.getHadirRuangkelas().trim();
        String mataPelajaran = kehadiranData.getHadirMatapelaran().trim();
        String totalHadir = kehadiranData.getTotalHadir();
        String totalAlfa = kehadiranData.getTotalAlfa();
        String totalIzin = kehadiranData.getTotalIzin();
        String totalSakit = kehadiranData.getTotalSakit();

        holder.tvRuangkelas.setText(ruangKelas);
        holder.tvMatapelajaran.setText(mataPelajaran);
        // With start "07:00" and end "08:30", the label reads the all_time resource string, then "
        // : 07:00 - 08:30".
        holder.tvJam.setText(contextAdapter.getResources().getString(R.string.all_time) + " : " + jam);
        holder.tvTotalhadir.setText(totalHadir);
        holder.tvTotalalfa.setText(totalAlfa);
        holder.tvTotalizin.setText(totalIzin);
        holder.tvTotalsakit.setText(totalSakit);

        //Jika mataPelajaran == kosong maka sembunyikan box info
        if (mataPelajaran.equalsIgnoreCase("")){
            holder.linPelajaran.setVisibility(View.GONE);
        }else{
            holder.linPelajaran.setVisibility(View.VISIBLE);
        }

        // The listener is rebuilt on each bind, so it captures this row's item, while
        // getAdapterPosition reads the position at tap time, which stays correct after earlier
        // rows are removed.
        holder.cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KehadiranActivity)contextAdapter).klikBtnDelete(kehadiranData,holder.getAdapterPosition());
            }
        });

    }

    public void updateList(List<KehadiranData> kehadiranDataList) {
        // Swaps in the new list reference and redraws every row, with no item animations.
        this.kehadiranDataList = kehadiranDataList;
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return kehadiranDataList.size();
    }

    /**
     * Returns the live list the adapter edits, not a snapshot.
     */
    public List<KehadiranData> getKehadiranDataList() {
        return kehadiranDataList;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout linHadir, linPelajaran;
        private TextView tvRuangkelas, tvMatapelajaran, tvJam, tvTotalhadir, tvTotalalfa, tvTotalizin, tvTotalsakit;
        private CardView cvDelete;

        ViewHolder(View itemView) {
            super(itemView);
            linHadir = itemView.findViewById(R.id.linHadir);
            linPelajaran = itemView.findViewById(R.id.linPelajaran);
            tvRuangkelas = itemView.findViewById(R.id.tvRuangkelas);
            tvMatapelajaran = itemView.findViewById(R.id.tvMatapelajaran);
            tvJam = itemView.findViewById(R.id.tvJam);
            tvTotalhadir = itemView.findViewById(R.id.tvTotalhadir);
            tvTotalalfa = itemView.findViewById(R.id.tvTotalalfa);
            tvTotalizin = itemView.findViewById(R.id.tvTotalizin);
            tvTotalsakit = itemView.findViewById(R.id.tvTotalsakit);
            cvDelete = itemView.findViewById(R.id.cvDelete);

            // Taps on the whole row go to onClick below, while taps on cvDelete are caught by the
            // listener set in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped until setClickListener has supplied a listener.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Position must be between 0 and the current size, or the list throws before any notify call.
     */
    public void addItem(int position, KehadiranData kehadiranData) {
        kehadiranDataList.add(position, kehadiranData);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        kehadiranDataList.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed position on, so their later positions are refreshed.
        // The count passed is the new list size, which is at least the number of rows that follow.
        notifyItemRangeChanged(position, kehadiranDataList.size());
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
