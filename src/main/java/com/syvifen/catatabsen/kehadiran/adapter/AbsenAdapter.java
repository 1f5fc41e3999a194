/*
 * Binds a list of attendance records to rows showing a student's full name, an optional nickname,
 * four mutually exclusive status toggles, a call button and a delete button. onBindViewHolder
 * reads each AbsenData, draws its status through allToggleUncek and wires the row's controls to
 * methods on AbsenActivity. The stored context must therefore be that activity, or every click
 * throws ClassCastException. Tapped status changes are only drawn here and reported to the
 * activity; the adapter never writes them into the AbsenData. The list can be swapped with
 * updateList or edited in place with addItem and removeItem, which notify RecyclerView.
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
import com.syvifen.catatabsen.kehadiran.AbsenActivity;
import com.syvifen.catatabsen.kehadiran.pojo.AbsenData;

import java.util.List;

public class AbsenAdapter extends RecyclerView.Adapter<AbsenAdapter.ViewHolder> {
    /**
     * Backing list read and edited directly; getAbsenDataList returns this same reference, so
     * changes made through it appear only after a notify call.
     */
    private List<AbsenData> absenDataList;
    /**
     * Kept as a plain Context but cast to AbsenActivity inside every row listener.
     */
    Context contextAdapter;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public AbsenAdapter(Context context, List<AbsenData> absenData) {
        this.mInflater = LayoutInflater.from(context);
        contextAdapter = context;
        this.absenDataList = absenData;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public AbsenAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_absen, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to TextViews in each row
    @Override
    public void onBindViewHolder(@NonNull AbsenAdapter.ViewHolder holder, int position) {
        final AbsenData absenData = absenDataList.get(position);
        absenData.getAbsenId();
        final String txtFullnama = absenData.getSiswaFullnama();
        // Nickname and status are trimmed, so the record must return non-null values for both or
        // binding throws NullPointerException.
        final String txtNicknama = absenData.getSiswaNicknama().trim();
        final String absenStatus = absenData.getAbsenStatus().trim();
        holder.tvSiswafullnama.setText(txtFullnama);
        // The nickname follows the full name in parentheses, e.g. "Dan" becomes " (Dan)"; an
        // all-space nickname trims to nothing and the view is hidden instead.
        holder.tvSiswanicknama.setText(" ("+txtNicknama+")");
        holder.tvSiswanicknama.setVisibility( txtNicknama.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

        if (absenStatus.equalsIgnoreCase("S"))
            allToggleUncek(holder, "S");
        else if (absenStatus.equalsIgnoreCase("I"))
            allToggleUncek(holder, "I");
        else if (absenStatus.equalsIgnoreCase("A"))
            allToggleUncek(holder, "A");
        else
            allToggleUncek(holder, "H");

        // Position read once at bind time and reused by all four status callbacks below.
        final Integer posisiRow = holder.getAdapterPosition();
        //Kalau klik toggle HADIR
        holder.rbHadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ToggleButton flips its own checked state before onClick runs, so false means the
                // already selected H toggle was tapped again; redrawing with H re-selects it and
                // the activity is not told.
                boolean apakahCheck = ((ToggleButton) view).isChecked();
                if (!apakahCheck) {
                    allToggleUncek(holder, "H");
                } else {
                    // Redraw first so only H stays checked, then pass the record, its bound row
                    // position and the new code to the activity.
                    allToggleUncek(holder, "H");
                    ((AbsenActivity)contextAdapter).onKlikPilihAbsen(absenData, posisiRow, "H");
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
                    ((AbsenActivity)contextAdapter).onKlikPilihAbsen(absenData, posisiRow,"A");
                }
            }
        });

        //Kalau klik rbIzin
        holder.rbIzin.setOnClickListener(view -> {
            // Same rule as H: tapping the selected Izin toggle just re-selects it, and a new
            // choice is drawn and then reported.
            boolean apakahCheck = ((ToggleButton) view).isChecked();
            if (!apakahCheck) {
                allToggleUncek(holder, "I");
            } else {
                allToggleUncek(holder, "I");
                ((AbsenActivity)contextAdapter).onKlikPilihAbsen(absenData, posisiRow,  "I");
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
                ((AbsenActivity)contextAdapter).onKlikPilihAbsen(absenData, posisiRow,  "S");
            }
        });

        //Kalau klik Btn Panggil Absen
        holder.cvPanggil.setOnClickListener(view -> ((AbsenActivity)contextAdapter).klikBtnSuara(txtFullnama, txtNicknama));

        //Kalau klik Hapus Absen
        holder.cvDelete.setOnClickListener(view -> ((AbsenActivity)contextAdapter).klikBtnDelete(absenData, holder.getAdapterPosition()));
    }

    // Reset semua toggle kehadiran, lalu tandai status yang dipilih
    private void allToggleUncek(ViewHolder holder, String cekCmb) {
        // Every panel goes white and every toggle unchecked before one is marked, so exactly one
        // status shows selected even on a recycled holder still carrying another row's state.
        holder.linHadir.setBackgroundResource(R.color.white);
        holder.linAlfa.setBackgroundResource(R.color.white);
        holder.linIzin.setBackgroundResource(R.color.white);
        holder.linSakit.setBackgroundResource(R.color.white);
        holder.rbHadir.setChecked(false);
        holder.rbAlfa.setChecked(false);
        holder.rbIzin.setChecked(false);
        holder.rbSakit.setChecked(false);

        if (cekCmb.equalsIgnoreCase("S")){
            holder.linSakit.setBackgroundResource(R.color.green_100);
            holder.rbSakit.setChecked(true);
        }else if (cekCmb.equalsIgnoreCase("I")){
            holder.linIzin.setBackgroundResource(R.color.orange_100);
            holder.rbIzin.setChecked(true);
        }else if (cekCmb.equalsIgnoreCase("A")){
            holder.linAlfa.setBackgroundResource(R.color.pink_100);
            holder.rbAlfa.setChecked(true);
        }else{
            holder.linHadir.setBackgroundResource(R.color.blue_100);
            holder.rbHadir.setChecked(true);
        }
    }

    public void updateList(List<AbsenData> absenDataList) {
        // The caller's list becomes the backing list and every row is rebound.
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
         * Each child view is looked up once per inflated row, so binding only sets values and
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

            // Taps on the row outside its buttons go to the optional ItemClickListener with the
            // holder's current adapter position.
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
        // Inserts into the backing list, then announces the insert and asks rows from that
        // position onward to rebind so their listeners see the shifted positions.
        absenDataList.add(position, absenData);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, absenDataList.size());
    }

    public void removeItem(int position) {
        // Removes by index; a position outside 0 to size minus one throws
        // IndexOutOfBoundsException before any notify call.
        absenDataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, absenDataList.size());
    }
}
