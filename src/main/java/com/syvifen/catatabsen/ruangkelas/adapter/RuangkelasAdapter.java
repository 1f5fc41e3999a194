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
import com.syvifen.catatabsen.ruangkelas.pojo.KelasData;

import java.util.List;

/**
 * Lists KelasData rows using row_list_kelas and greys out inactive classes. It holds the caller's
 * list reference, not a copy.
 */
public class RuangkelasAdapter extends RecyclerView.Adapter<RuangkelasAdapter.ViewHolder>{

    // deklarasi variabel contextAdapter
    Context contextAdapter;
    // deklarasi variabel kelasDataList dengan koleksi data dari List dimana isinya data dari file KelasData
    private List<KelasData> kelasDataList;
    // deklarasi variabel mInflater dengan fungsi LayoutInflater
    private LayoutInflater mInflater;
    // deklarasi variabel mClickListener dengan fungsi ItemClickListener
    private ItemClickListener mClickListener;

    // interface listener klik item pada list
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public RuangkelasAdapter(Context context, List<KelasData> data) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.kelasDataList = data;
    }

    // membuat method onCreateViewHolder dengan inputan data list view
    @Override
    public RuangkelasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_kelas, parent, false);
        return new ViewHolder(view);
    }

    // mengisi holder dengan data list sesuai posisinya
    @Override
    public void onBindViewHolder(RuangkelasAdapter.ViewHolder holder, int position) {
        KelasData kelasData = kelasDataList.get(position);

        // getKelasNama and getKelasAktif must not return null, because trim and equalsIgnoreCase
        // are called on them.
        String kelasNama = kelasData.getKelasNama().trim();
        String kelasAktif = kelasData.getKelasAktif();
        String totalSiswa = kelasData.getTotalSiswa();

        // Only "N" or "n" marks a class inactive; any other value, including empty, shows it as
        // active. Both branches set the colour and the icon because a recycled holder keeps the
        // previous row's state.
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
     * Replaces the list reference and rebinds all rows; later addItem and removeItem calls edit
     * the new list.
     */
    public void updateList(List<KelasData> data) {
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
            // The whole row is the click target, and the tap is reported through mClickListener.
            itemView.setOnClickListener(this);
        }

        // membuat method onClick dengan inputan view
        @Override
        public void onClick(View view) {
            // The position can be NO_POSITION (-1) during a pending change, so the listener must
            // handle -1.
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

    public List<KelasData> getKelasDataList () {
        return kelasDataList;
    }

    public void addItem(int position, KelasData kelasData) {
        // position must lie in 0..size, or List.add throws IndexOutOfBoundsException.
        kelasDataList.add(position, kelasData);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, kelasDataList.size());
    }

    public void removeItem(int position) {
        kelasDataList.remove(position);
        notifyItemRemoved(position);
        // Row numbers come from position + 1, so rows from the removed index onward are rebound to
        // shift their numbers down by one.
        notifyItemRangeChanged(position, kelasDataList.size());
    }
}
