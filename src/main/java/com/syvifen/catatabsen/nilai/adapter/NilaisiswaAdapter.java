/*
 * Binds NilaisiswaData rows, each showing a student's name, nickname and a score that can be
 * edited in the row. The edit card swaps the score text for an EditText with save and cancel
 * cards. Save shows a wait card and passes the item, its position, its nilai id and the trimmed
 * typed value to NilaisiswaTransacData.requestSaveNilai. Delete calls klikBtnDelete on the hosting
 * NilaisiswaActivity, so the constructor's Context must be that activity. The keyScoreNumberonly
 * preference picks the keyboard type on each bind. List helpers support swipe delete and undo.
 */
package com.syvifen.catatabsen.nilai.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.nilai.NilaisiswaActivity;
import com.syvifen.catatabsen.nilai.pojo.NilaisiswaData;
import com.syvifen.catatabsen.nilai.transaction.NilaisiswaTransacData;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import java.util.List;

public class NilaisiswaAdapter extends RecyclerView.Adapter<NilaisiswaAdapter.ViewHolder> {

    private List<NilaisiswaData> nilaisiswaDataList;
    Context contextAdapter;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Read on every bind, so a change to keyScoreNumberonly affects rows the next time they are
     * bound.
     */
    AbsenPrefmanager absenPrefmanager;

    // data is passed into the constructor
    public NilaisiswaAdapter(Context context, List<NilaisiswaData> nilaisiswaDataList) {
        this.mInflater = LayoutInflater.from(context);
        this.contextAdapter = context;
        this.nilaisiswaDataList = nilaisiswaDataList;
        this.absenPrefmanager = new AbsenPrefmanager(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_nilaisiswa, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the itemView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NilaisiswaData nilaiSiswaData = nilaisiswaDataList.get(position);
        String txtNilaiid = nilaiSiswaData.getNilaiId();
        String siswaFullnama = nilaiSiswaData.getSiswaFullnama();
        // The nickname and score getters must not return null, because they are trimmed directly.
        String siswaNicknama = nilaiSiswaData.getSiswaNicknama().trim();
        String nilaiNilai = nilaiSiswaData.getNiswaNilai().trim();


        holder.tvSiswafullnama.setText(siswaFullnama);
        holder.tvSiswanicknama.setText(" (" + siswaNicknama + ")");
        holder.tvNilai.setText(nilaiNilai);
        // The field starts with the current score, so editing begins from the shown value rather
        // than from empty.
        holder.edtNilai.setText(nilaiNilai); //value dulu, edttext tetap mampu diedit

        // When the nickname is empty, its " ()" label is hidden instead of shown.
        holder.tvSiswanicknama.setVisibility(siswaNicknama.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        //1-awal hanya tvnilai yang tampak, edttext tidak
        holder.cvEdit.setVisibility(View.VISIBLE);
        // Each bind resets the row to view-only, because a recycled holder may still be in the
        // edit or wait state of another item.
        holder.edtNilai.setVisibility(View.GONE);
        holder.cvWait.setVisibility(View.GONE);
        holder.cvSave.setVisibility(View.GONE);
        holder.cvCancel.setVisibility(View.GONE);

        // At most 3 characters can be typed; for example "100" fits, and a fourth digit is
        // rejected.
        holder.edtNilai.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        if (absenPrefmanager.getSPNilai("keyScoreNumberonly").equalsIgnoreCase("Y")) {
            // A value of "Y", in any case, gives a number keyboard; any other value gives text
            // input with capitalized words.
            holder.edtNilai.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            holder.edtNilai.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }


        holder.cvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NilaisiswaActivity) contextAdapter).klikBtnDelete(nilaiSiswaData, holder.getAdapterPosition());
            }
        });


        ///tambah nilai
        holder.cvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the edit card, which is hidden while editing.
                v.setVisibility(View.GONE);
                holder.edtNilai.setVisibility(View.VISIBLE);

                holder.cvSave.setVisibility(View.VISIBLE);
                holder.cvCancel.setVisibility(View.VISIBLE);
                holder.edtNilai.requestFocus();
                InputMethodManager imm = (InputMethodManager) contextAdapter.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard for the focused EditText.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });


        ///batal
        holder.cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                // The typed text stays in edtNilai after cancel until the row is bound again and
                // refilled from the data.
                holder.edtNilai.setVisibility(View.GONE);

                holder.cvSave.setVisibility(View.GONE);
                holder.cvEdit.setVisibility(View.VISIBLE);
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) contextAdapter.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the window token of the tapped card.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        //selesai isian
        holder.cvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                holder.cvCancel.setVisibility(View.GONE);
                // Only the reset in the next bind hides the wait card again; nothing else here
                // does.
                holder.cvWait.setVisibility(View.VISIBLE);

                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) contextAdapter.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The position is taken at tap time so the save targets the row's current index.
                Integer positionitem = holder.getAdapterPosition();
                // The typed text is trimmed before sending; for example " 85 " is sent as "85".
                NilaisiswaTransacData.requestSaveNilai(nilaiSiswaData, positionitem, txtNilaiid, String.valueOf(holder.edtNilai.getText()).trim());
            }
        });


    }



    // untuk update semua item didalam recyler view dengan nilai itemclick
    public void updateList(List<NilaisiswaData> nilaisiswadatalist) {
        // The list is replaced by reference and every row is redrawn.
        this.nilaisiswaDataList = nilaisiswadatalist;
        notifyDataSetChanged();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvSiswafullnama;
        private TextView tvSiswanicknama;
        private TextView tvNilai;
        EditText edtNilai;
        private CardView cvEdit;
        private CardView cvSave;
        private CardView cvDelete;
        private CardView cvCancel;
        private CardView cvWait;


        ViewHolder(View itemView) {
            super(itemView);
            tvSiswafullnama = itemView.findViewById(R.id.tvSiswafullnama);
            tvSiswanicknama = itemView.findViewById(R.id.tvSiswanicknama);
            tvNilai = itemView.findViewById(R.id.tvNilai);
            edtNilai = itemView.findViewById(R.id.edtNilai);
            cvEdit = itemView.findViewById(R.id.cvEdit);
            cvSave = itemView.findViewById(R.id.cvSave);
            cvDelete = itemView.findViewById(R.id.cvDelete);
            cvCancel = itemView.findViewById(R.id.cvCancel);
            cvWait = itemView.findViewById(R.id.cvWait);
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
    public List<NilaisiswaData> getNilaisiswaDataList() {
        return nilaisiswaDataList;
    }

    public void addItem(int position, NilaisiswaData nilaisiswaData) {
        // position must be between 0 and size inclusive; otherwise List.add throws.
        nilaisiswaDataList.add(position, nilaisiswaData);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        nilaisiswaDataList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index onward are rebound so that their stored positions match
        // again.
        notifyItemRangeChanged(position, getNilaisiswaDataList().size());
    }
    //-----------------------------------------------------(END SWIPE DELETE/UNDO)==

    // total data rows
    @Override
    public int getItemCount() {
        return nilaisiswaDataList.size();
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
