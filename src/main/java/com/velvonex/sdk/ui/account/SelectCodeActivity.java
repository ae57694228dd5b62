/*
 * Lets the user pick a country dialling code from CountryCodeConfig and returns it to the caller.
 * initView fills CAdapter, which keeps its own copy of the list sorted by name. A text watcher
 * refilters the full list on each edit. Tapping a row sets RESULT_OK with the chosen CountryCode
 * under COUNTRY_PARAM and finishes; back finishes without setting a result.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCodeActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private EditText mSearch;
    /**
     * Cleared and refilled on each edit; CAdapter.update copies its contents, so the adapter never
     * holds this list itself.
     */
    List<CountryCode> selectedCountries = new ArrayList<>();
    private ImageView mBack;
    /**
     * Intent extra key for the chosen CountryCode, read back in onActivityResult as
     * AccountLoginAndRegistActivity does.
     */
    public static final String COUNTRY_PARAM = "country_param";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.velvonex_account_select_code);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.velvonex_account_portrait_select_code);
        }
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.back);
        mSearch = findViewById(R.id.code_search);
        mRecyclerView = findViewById(R.id.code_recyclerview);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // This full list is never filtered in place; each search starts from it again, so deleting
        // text brings entries back.
        final List<CountryCode> countryCodes = CountryCodeConfig.getInstance(this).getCountyCodes();
        final CAdapter adapter = new CAdapter(countryCodes);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An entry matches when its dial code contains the text as typed, or when its name
                // code or name contains it ignoring case; for example "44" matches by code and
                // "uni" matches a name containing "Uni". An empty field matches every entry, since
                // every string contains the empty string.
                String search = s.toString();

                selectedCountries.clear();
                for (CountryCode countryCode : countryCodes) {
                    if (countryCode.getCode().contains(search)
                            || countryCode.getNameCode().toLowerCase().contains(search.toLowerCase())
                            || countryCode.getName().toLowerCase().contains(search.toLowerCase())) {

                        selectedCountries.add(countryCode);
                    }
                }
                adapter.update(selectedCountries);

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            back();
        }
    }

    private void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView countryName;
        TextView countryCode;

        /**
         * Holds the row's two text views so binding does not look them up again.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            countryCode = itemView.findViewById(R.id.country_code);
            countryName = itemView.findViewById(R.id.country_name);
        }
    }

    class CAdapter extends RecyclerView.Adapter<MyViewHolder> implements View.OnClickListener {

        /**
         * Initialised before the constructor body runs, so the update call in the constructor
         * already has a list to fill.
         */
        List<CountryCode> codes = new ArrayList<>();

        public CAdapter(List<CountryCode> data) {
            update(data);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(getLayoutInflater().inflate(R.layout.velvonex_item_country_code, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            CountryCode code = codes.get(position);
            holder.countryName.setText(code.getName());
            // The dial code is shown with a plus sign, e.g. code 44 displays as +44.
            holder.countryCode.setText("+" + code.getCode());
            // The adapter itself handles every row click; onClick finds the clicked row through
            // the attached RecyclerView.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return codes.size();
        }

        public void update(List<CountryCode> data) {
            if (codes == null) {
                Log.e("List<CountryCode> == null");
                return;
            }
            codes.clear();
            codes.addAll(data);
            // Sorted by name with String.compareTo, which is case-sensitive, so uppercase letters
            // sort before lowercase ones.
            Collections.sort(codes, new Comparator<CountryCode>() {
                @Override
                public int compare(CountryCode o1, CountryCode o2) {

                    return o1.getName().compareTo(o2.getName());
                }
            });
            notifyDataSetChanged();
        }

        /**
         * Set in onAttachedToRecyclerView and cleared on detach; onClick uses it to turn a clicked
         * row view into an adapter position.
         */
        private RecyclerView recyclerView;

        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            Log.d("click item positon:" + position);
            CountryCode code = codes.get(position);
            Log.d("click item data:" + code);
            Intent intent = new Intent();
            intent.putExtra(COUNTRY_PARAM, code);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            this.recyclerView = null;
        }
    }


}
