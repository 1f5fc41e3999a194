package com.syvifen.catatabsen.ruangkelas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasDataNew;

import java.util.List;

/**
 * Same row layout as RuangkelasAdapter, but bound to KelasDataNew. The list passed in is kept by
 * reference and edited in place.
 */
public class RuangkelasAdapterNew extends RecyclerView.Adapter<RuangkelasAdapterNew.ViewHolder>{

    // deklarasi variabel contextAdapter
    Context contextAdapter;
    // deklarasi variabel kelasDataList dengan koleksi data dari List dimana isinya data dari file KelasDataNew
    private List<KelasDataNew> kelasDataList;
    // deklarasi variabel mInflater dengan fungsi LayoutInflater
    private LayoutInflater mInflater;
    // deklarasi variabel mClickListener dengan fungsi ItemClickListener
    private ItemClickListener mClickListener;

    // interface listener klik item pada list
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public RuangkelasAdapterNew(Context context, List<KelasDataNew> data) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.kelasDataList = data;
    }

    // membuat method onCreateViewHolder dengan inputan data list view
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_kelas, parent, false);
        return new ViewHolder(view);
    }

    // mengisi holder dengan data list sesuai posisinya
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KelasDataNew kdn = kelasDataList.get(position);

        // kelasNama and kelasAktif must be non-null, since trim and equalsIgnoreCase are called on
        // them.
        String kelasNama = kdn.getKelasNama().trim();
        String kelasAktif = kdn.getKelasAktif();
        String totalSiswa = kdn.getTotalSiswa();

        // Case-insensitive "N" means inactive, and every other value counts as active. Each branch
        // resets both the background and the icon so recycled holders show the right state.
        if (kelasAktif.equalsIgnoreCase("N")) {
            holder.linKelas.setBackgroundColor(contextAdapter.getResources().getColor(R.color.grey_200));
            holder.imgNonaktif.setVisibility(View.VISIBLE);
        }else{
            holder.linKelas.setBackgroundColor(contextAdapter.getResources().getColor(R.color.grey_50));
            holder.imgNonaktif.setVisibility(View.GONE);
        }

        // tampilkan data ke layar aplikasi
        holder.tvUrutan.setText(String.valueOf(position + 1));
        holder.tvKelasnama.setText(kelasNama);
        holder.tvTotalsiswa.setText(totalSiswa);

    }

    /**
     * Swaps the list reference and redraws everything; later edits apply to the new list.
     */
    public void updateList(List<KelasDataNew> data) {
        this.kelasDataList = data;
        notifyDataSetChanged();
    }

    // membuat binding id data file row_list_kelas
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout linKelas;
        private TextView tvUrutan;
        private TextView tvKelasnama;
        private TextView tvTotalsiswa;
        private ImageView imgNonaktif;
        private CardView cvTotalsiswa;

        // membuat method ViewHolder dengan inputan type data View
        ViewHolder(View itemView) {
            super(itemView);
            linKelas = itemView.findViewById(R.id.linKelas);
            tvUrutan = itemView.findViewById(R.id.tvUrutan);
            tvKelasnama = itemView.findViewById(R.id.tvKelasnama);
            tvTotalsiswa = itemView.findViewById(R.id.tvTotalsiswa);
            imgNonaktif = itemView.findViewById(R.id.imgNonaktif);
            cvTotalsiswa = itemView.findViewById(R.id.cvTotalsiswa);
            // The whole row reports taps through mClickListener.
            itemView.setOnClickListener(this);
        }

        // membuat method onClick dengan inputan view
        @Override
        public void onClick(View view) {
            // getAdapterPosition may return -1 (NO_POSITION) before a pending update is laid out,
            // so listeners must accept it.
            if(mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // membuat method setClickListener dengan inputan parameter ItemClickListener
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // membuat method getItemCount untuk mengetahui total jumlah data
    @Override
    public int getItemCount() {
        return kelasDataList.size();
    }

    public List<KelasDataNew> getKelasDataList () {
        return kelasDataList;
    }

    public void addItem(int position, KelasDataNew kdn) {
        // position must be between 0 and size inclusive, or List.add throws
        // IndexOutOfBoundsException.
        kelasDataList.add(position, kdn);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, kelasDataList.size());
    }

    public void removeItem(int position) {
        kelasDataList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed index are rebound so their position + 1 numbers close the gap;
        // for example, removing index 0 of 3 renumbers the rest as 1 and 2.
        notifyItemRangeChanged(position, kelasDataList.size());
    }
}
