package com.syvifen.catatabsen.ruangkelas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.ruangkelas.EditKelasActivity;
import com.syvifen.catatabsen.ruangkelas.pojo.KelasSiswaData;

import java.util.List;

/**
 * Shows KelasSiswaData rows using row_list_kelassiswa. The adapter keeps the caller's list
 * reference rather than a copy, so addItem and removeItem change that same list.
 */
public class KelasSiswaAdapter extends RecyclerView.Adapter<KelasSiswaAdapter.ViewHolder> {

    // deklarasi variabel contextAdapter
    Context contextAdapter;
    // deklarasi variabel siswaDataList dengan koleksi data dari List dimana isinya data dari file KelasSiswaData
    private List<KelasSiswaData> siswaDataList;
    // deklarasi variabel mInflater dengan fungsi LayoutInflater
    private LayoutInflater mInflater;
    // deklarasi variabel mClickListener dengan fungsi ItemClickListener
    private ItemClickListener mClickListener;

    // interface listener klik item pada list
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * context must be an EditKelasActivity, because the delete button casts it to one; any other
     * context throws ClassCastException on the first delete click.
     */
    public KelasSiswaAdapter(Context context, List<KelasSiswaData> data) {
        // membuat LayoutInflater dari context
        this.mInflater = LayoutInflater.from(context);
        // membuat referensi dari variabel contextAdapter dan context aplikasi
        this.contextAdapter = context;
        // membuat referensi dari variabel siswaDataList dengan variabel lokal data
        this.siswaDataList = data;
    }

    // membuat method onCreateViewHolder dengan inputan data list view
    @Override
    public KelasSiswaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // membuat variabel list view dengan layout inflater
        View view = mInflater.inflate(R.layout.row_list_kelassiswa, parent, false);
        // mengembalikan data view holder didalam list view
        return new ViewHolder(view);
    }

    // mengisi holder dengan data list sesuai posisinya
    @Override
    public void onBindViewHolder(KelasSiswaAdapter.ViewHolder holder, final int position) {
        // membuat variabel data dari isi list view
        final KelasSiswaData kelasSiswaData = siswaDataList.get(position);

        kelasSiswaData.getSiswaId();
        // getSiswaFullname and getSiswaNickname must not return null here, or trim throws
        // NullPointerException while binding.
        final String siswaFullname = kelasSiswaData.getSiswaFullname().trim();
        final String siswaNickname = kelasSiswaData.getSiswaNickname().trim();

        // setelah melewati method/fungsi diatas, tampilkan data ke layar aplikasi
        holder.tvUrutan.setText(String.valueOf(position + 1));
        holder.tvSiswafullnama.setText(siswaFullname);
        holder.tvSiswanicknama.setText(siswaNickname);

        // memasang listener klik pada tombol hapus
        holder.cvDelete.setOnClickListener(new View.OnClickListener() {
            // mengeksekusi method klikBtnDelete pada class EditKelasActivity
            @Override
            public void onClick(View view) {
                ((EditKelasActivity)contextAdapter).klikBtnDelete(kelasSiswaData, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Replaces the list reference and redraws every row; later addItem and removeItem calls edit
     * this new list.
     */
    public void updateList(List<KelasSiswaData> data) {
        this.siswaDataList = data;
        notifyDataSetChanged();
    }

    // membuat binding id data file row_list_kelassiswa
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvUrutan;
        private TextView tvSiswafullnama;
        private TextView tvSiswanicknama;
        private CardView cvDelete;

        // membuat method ViewHolder dengan inputan type data View
        ViewHolder(View itemView) {
            super(itemView);
            tvUrutan = itemView.findViewById(R.id.tvUrutan);
            tvSiswafullnama = itemView.findViewById(R.id.tvSiswafullnama);
            tvSiswanicknama = itemView.findViewById(R.id.tvSiswanicknama);
            cvDelete = itemView.findViewById(R.id.cvDelete);
            // A tap on the row goes to mClickListener, while the delete card has its own listener
            // set in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        // membuat method onClick dengan inputan view
        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while a change is still pending, so the
            // listener must accept -1.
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
        return siswaDataList.size();
    }


    /**
     * Returns the live list; edits made through it are not shown until a notify call runs.
     */
    public List<KelasSiswaData> getKelasSiswaDataList () {
        return siswaDataList;
    }

    /**
     * position must be from 0 to size inclusive, or List.add throws IndexOutOfBoundsException.
     */
    public void addItem(int position, KelasSiswaData kelasSiswaData) {
        siswaDataList.add(position, kelasSiswaData);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        siswaDataList.remove(position);
        notifyItemRemoved(position);
        // tvUrutan shows position + 1, so rows after the removed one must be rebound to renumber.
        // For example, removing position 2 of 6 rows leaves numbers 3 to 5 on the later rows.
        notifyItemRangeChanged(position, siswaDataList.size());
    }
}
