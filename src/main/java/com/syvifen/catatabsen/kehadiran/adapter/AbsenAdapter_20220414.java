/*
 * Binds attendance records to rows with a full name, a nickname, four mutually exclusive status
 * toggles, a call button and a delete button. onBindViewHolder reads each AbsenData, draws its
 * status through allToggleUncek and wires every control to a method on the hosting activity. Each
 * listener casts the stored context to that activity's class, so any other context makes clicks
 * throw ClassCastException. Tapping a status toggle only redraws the row and reports the record
 * and new code; the AbsenData is left unchanged here. The list can be replaced with updateList or
 * edited in place with addItem and removeItem.
 */
package com.syvifen.catatabsen.kehadiran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.kehadiran.AbsenActivity_20220414;
import com.syvifen.catatabsen.kehadiran.pojo.AbsenData;

import java.util.List;

public class AbsenAdapter_20220414 extends RecyclerView.Adapter<AbsenAdapter_20220414.ViewHolder> {
    /**
     * Backing list; getAbsenDataList hands out this same reference, so edits made through it need
     * a notify call to appear.
     */
    private List<AbsenData> absenDataList;
    /**
     * Plain Context, cast to the hosting activity's class inside every row listener.
     */
    Context contextAdapter;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public AbsenAdapter_20220414(Context context, List<AbsenData> absenData) {
        this.mInflater = LayoutInflater.from(context);
        contextAdapter = context;
        this.absenDataList = absenData;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public AbsenAdapter_20220414.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_absen_20220414, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to TextViews in each row
    @Override
    public void onBindViewHolder(@NonNull AbsenAdapter_20220414.ViewHolder holder, int position) {
        final AbsenData absenData = absenDataList.get(position);
        absenData.getAbsenId();
        final String txtFullnama = absenData.getSiswaFullnama();
        // trim is called on nickname and status, so both must be non-null or binding throws
        // NullPointerException.
        final String txtNicknama = absenData.getSiswaNicknama().trim();
        final String absenStatus = absenData.getAbsenStatus().trim();
        holder.tvSiswafullnama.setText(txtFullnama);
        // The trimmed nickname is shown as is; the view stays visible even when the nickname is
        // blank.
        holder.tvSiswanicknama.setText(txtNicknama);

        if (absenStatus.equalsIgnoreCase("S"))
            allToggleUncek(holder, "S");
        else if (absenStatus.equalsIgnoreCase("I"))
            allToggleUncek(holder, "I");
        else if (absenStatus.equalsIgnoreCase("A"))
            allToggleUncek(holder, "A");
        else
            allToggleUncek(holder, "H");

        //Kalau klik toggle HADIR
        holder.rbHadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle flips itself before onClick runs, so unchecked means the selected H
                // toggle was tapped again; it is re-selected and the activity is not called.
                boolean apakahCheck = ((ToggleButton) view).isChecked();
                if (!apakahCheck) {
                    allToggleUncek(holder, "H");
                } else {
                    // Redraw first so only H stays checked, then report the record and code; no
                    // row position is passed on this path.
                    allToggleUncek(holder, "H");
                    ((AbsenActivity_20220414)contextAdapter).onKlikPilihAbsen(absenData, "H");
                }
            }
        });

        //Kalau klik toggle ALFA
        holder.rbAlfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean apakahCheck = ((ToggleButton) view).isChecked();
                if (!apakahCheck) {
                    allToggleUncek(holder, "A");
                } else {
                    allToggleUncek(holder, "A");
                    ((AbsenActivity_20220414)contextAdapter).onKlikPilihAbsen(absenData, "A");
                }
            }
        });

        //Kalau klik rbIzin
        holder.rbIzin.setOnClickListener(view -> {
            // Same tap rule as H: re-tapping the selected Izin toggle only re-selects it, while a
            // new choice is drawn and reported.
            boolean apakahCheck = ((ToggleButton) view).isChecked();
            if (!apakahCheck) {
                allToggleUncek(holder, "I");
            } else {
                allToggleUncek(holder, "I");
                ((AbsenActivity_20220414)contextAdapter).onKlikPilihAbsen(absenData, "I");
            }
        });

        //Kalau klik rbSakit
        holder.rbSakit.setOnClickListener(view -> {
            // Same tap rule for Sakit; only a change of selection reaches the activity.
            boolean apakahCheck = ((ToggleButton) view).isChecked();
            if (!apakahCheck) {
                allToggleUncek(holder, "S");
            } else {
                allToggleUncek(holder, "S");
                ((AbsenActivity_20220414)contextAdapter).onKlikPilihAbsen(absenData, "S");
            }
        });

        //Kalau klik Btn Panggil Absen
        holder.cvPanggil.setOnClickListener(view ->
                ((AbsenActivity_20220414)contextAdapter).klikBtnSuara(txtNicknama));

        //Kalau klik Hapus Absen
        holder.cvDelete.setOnClickListener(view ->
                ((AbsenActivity_20220414)contextAdapter).klikBtnDelete(absenData, position));
    }

    // Reset semua toggle kehadiran, lalu tandai status yang dipilih
    private void allToggleUncek(ViewHolder holder, String cekCmb) {
        // All panels reset to white and all toggles unchecked first, so a recycled holder never
        // keeps a second status marked from an earlier row.
        holder.linHadir.setBackgroundResource(R.color.white);
        holder.linAlfa.setBackgroundResource(R.color.white);
        holder.linIzin.setBackgroundResource(R.color.white);
        holder.linSakit.setBackgroundResource(R.color.white);
        holder.rbHadir.setChecked(false);
        holder.rbAlfa.setChecked(false);
        holder.rbIzin.setChecked(false);
        holder.rbSakit.setChecked(false);

        if (cekCmb.equalsIgnoreCase("S")){
            holder.linSakit.setBackgroundResource(R.color.green_50);
            holder.rbSakit.setChecked(true);
        }else if (cekCmb.equalsIgnoreCase("I")){
            holder.linIzin.setBackgroundResource(R.color.orange_50);
            holder.rbIzin.setChecked(true);
        }else if (cekCmb.equalsIgnoreCase("A")){
            holder.linAlfa.setBackgroundResource(R.color.pink_50);
            holder.rbAlfa.setChecked(true);
        }else{
            holder.linHadir.setBackgroundResource(R.color.blue_50);
            holder.rbHadir.setChecked(true);
        }
    }

    public void updateList(List<AbsenData> absenDataList) {
        // The given list becomes the backing list and all rows are rebound.
        this.absenDataList = absenDataList;
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return absenDataList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvSiswafullnama, tvSiswanicknama;
        private RadioGroup rgAbsen;
        private LinearLayout linHadir, linAlfa, linIzin, linSakit;
        private ToggleButton rbHadir, rbAlfa, rbIzin, rbSakit;
        private CardView cvPanggil, cvDelete;

        /**
         * Child views are found once per inflated row, so later binds only set values and
         * listeners.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvSiswafullnama = itemView.findViewById(R.id.tvSiswafullnama);
            tvSiswanicknama = itemView.findViewById(R.id.tvSiswanicknama);
            rgAbsen = itemView.findViewById(R.id.rgAbsen);
            linHadir = itemView.findViewById(R.id.linHadir);
            linAlfa = itemView.findViewById(R.id.linAlfa);
            linIzin = itemView.findViewById(R.id.linIzin);
            linSakit = itemView.findViewById(R.id.linSakit);
            rbHadir = itemView.findViewById(R.id.rbHadir);
            rbAlfa = itemView.findViewById(R.id.rbAlfa);
            rbIzin = itemView.findViewById(R.id.rbIzin);
            rbSakit = itemView.findViewById(R.id.rbSakit);
            cvPanggil = itemView.findViewById(R.id.cvPanggil);
            cvDelete = itemView.findViewById(R.id.cvDelete);

            // Row taps outside the buttons go to the optional ItemClickListener with the current
            // adapter position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) { mClickListener = itemClickListener;}

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener{ void onItemClick(View view, int position); }

    public List<AbsenData> getAbsenDataList() {
        return absenDataList;
    }

    public void addItem(int position, AbsenData absenData) {
        // Inserts into the backing list, announces the insert, then rebinds rows from that
        // position onward so their captured positions shift with it.
        absenDataList.add(position, absenData);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, absenDataList.size());
    }

    public void removeItem(int position) {
        // Removes by index; an out-of-range position throws IndexOutOfBoundsException before
        // RecyclerView is notified.
        absenDataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, absenDataList.size());
    }
}
