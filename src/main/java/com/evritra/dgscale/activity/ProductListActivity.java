/*
 * Shows every stored product and lets the user pick one, edit one or create one. Picking a row
 * returns the product to the caller as JSON under the extra "product" with RESULT_OK and closes
 * the screen. The edit and create buttons open EditProductActivity instead. onResume reloads
 * products from the database each time, so changes made in the editor appear on return. Row
 * handlers look up productList by position, which matches the adapter because both come from the
 * same load.
 */
package com.evritra.dgscale.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evritra.dgscale.Model.Product;
import com.evritra.dgscale.R;
import com.evritra.dgscale.database.AppDatabase;

import java.util.List;

public class ProductListActivity extends MyActivity {
    ListView listView;
    List<Product> productList;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This reloads on every resume, so a product created or edited in EditProductActivity
        // appears when that screen closes.
        productList = AppDatabase.getAppDatabase().productDao().getAll();
        ProductAdapter adapter = new ProductAdapter(this);
        adapter.addAll(productList);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("Product");
    }

    public void onClickCreate() {
        EditProductActivity.createProduct(this);
    }

    /**
     * The product is serialized with Gson, so the caller must parse the JSON string under
     * "product" back into a Product.
     */
    void onSelectProduct(int position) {
        Intent intent = new Intent();
        intent.putExtra("product", new Gson().toJson(productList.get(position)));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Unlike selection, editing leaves this screen open. The list is refreshed from the database
     * on the next onResume.
     */
    void onEditProduct(int position) {
        EditProductActivity.editProduct(this, productList.get(position));
    }

    class ProductAdapter extends ArrayAdapter<Product> {
        ProductAdapter(Context context) {
            super(context, 0);
        }

        /**
         * position is final so the row listeners can capture it. Both listeners are set again on
         * every call, so a recycled row never keeps an older row's position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_product_item, parent, false);
            }

            Product product = getItem(position);

            ((TextView) convertView.findViewById(R.id.tv_name)).setText(product.getName());

            // The edit button has its own listener, so tapping it edits the product without also
            // selecting it.
            convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditProduct(position);
                }
            });

            convertView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectProduct(position);
                }
            });

            return convertView;
        }
    }

}
