/*
 * Binds a list of SiswaData records to RecyclerView rows showing a running number, nickname, full
 * name and class name, and shades rows whose active flag is "N" while showing a marker image on
 * them. The adapter keeps the list it is given by reference, so addItem and removeItem change the
 * caller's list as well. updateList swaps in a new list and redraws every row, while addItem and
 * removeItem notify only the rows they touch. Row taps go from ViewHolder.onClick to the optional
 * ItemClickListener set through setClickListener.
 */
package com.syvifen.catatabsen.daftarsiswa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.daftarsiswa.pojo.SiswaData;

import java.util.List;

public class SiswaAdapter extends RecyclerView.Adapter<SiswaAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private List<SiswaData> siswaDataList;
    Context contextAdapter;

    public SiswaAdapter(Context context, List<SiswaData> siswaDataList) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.siswaDataList = siswaDataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_siswa, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // trim and equalsIgnoreCase are called directly on the getters, so each bound record needs
        // non-null full name, nickname, class name and active flag.
        SiswaData siswaData = siswaDataList.get(position);
        String fullnm = siswaData.getSiswaFullnm().trim();
        String nicknm = siswaData.getSiswaNicknm().trim();
        String kelasnm = siswaData.getSiswaKelasnama().trim();

        // The match ignores case, so "n" also counts as inactive; any other value, including an
        // empty string, gets the active styling.
        if (siswaData.getSiswaAktif().equalsIgnoreCase("N")) {
            holder.linSiswa.setBackgroundColor(contextAdapter.getResources().getColor(R.color.grey_200));
            holder.imgNonaktif.setVisibility(View.VISIBLE);
        } else {
            holder.linSiswa.setBackgroundColor(contextAdapter.getResources().getColor(R.color.grey_50));
            holder.imgNonaktif.setVisibility(View.GONE);
        }

        // The number comes from the position rather than the record, so position 0 shows "1" and
        // rows renumber whenever they are rebound.
        holder.tvUrutan.setText(String.valueOf(position + 1));
        holder.tvNicknm.setText(nicknm);
        holder.tvFullnm.setText(fullnm);
        holder.tvKelasnm.setText(kelasnm);
    }

    public void updateList(List<SiswaData> siswaDataList){
        // notifyDataSetChanged rebinds every visible row because the adapter cannot tell what
        // differs between the old and new list.
        this.siswaDataList = siswaDataList;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return siswaDataList.size();
    }

    public List<SiswaData> getSiswaDataList(){
        return siswaDataList;
    }

    public void addItem(int position, SiswaData siswaData) {
        siswaDataList.add(position, siswaData);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        siswaDataList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up, so they are rebound as well and their running
        // numbers update; removing position 2 from five items rebinds from position 2 onward.
        notifyItemRangeChanged(position, siswaDataList.size());
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvUrutan, tvNicknm, tvFullnm, tvKelasnm;
        private ImageView imgNonaktif;
        private LinearLayout linSiswa;

        ViewHolder(View itemView) {
            super(itemView);
            linSiswa = itemView.findViewById(R.id.linSiswa);
            tvUrutan = itemView.findViewById(R.id.tvUrutan);
            tvNicknm = itemView.findViewById(R.id.tvNicknm);
            tvFullnm = itemView.findViewById(R.id.tvFullnm);
            tvKelasnm = itemView.findViewById(R.id.tvKelasnm);
            imgNonaktif = itemView.findViewById(R.id.imgNonaktif);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION for a row whose removal is
            // still pending, so listeners should check the index before using it.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
