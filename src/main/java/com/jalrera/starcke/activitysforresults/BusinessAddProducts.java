/*
 * Lets the user pick a product from a downloaded list, enter a quantity and a price, and hand them
 * back to the calling activity as a result. On every resume the presenter is asked to download the
 * products. A successful download is copied into productsDataModelsOriginal and shown, and each
 * change to the search text rebuilds the list from that copy using a case-insensitive name match.
 * Tapping a row opens a dialog where the quantity fills in a total price. Save returns the product
 * name, id, quantity and price as extras with RESULT_OK and finishes, while back returns
 * RESULT_CANCELED.
 */
package com.jalrera.starcke.activitysforresults;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.ProductsDataModel;
import com.jalrera.starcke.mvp.presentor.BusinessAddProductsPresentor;
import com.jalrera.starcke.mvp.presentorimp.BusinessAddproductsPresentorImp;
import com.jalrera.starcke.mvp.views.BusinessAddProductsView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;

public class BusinessAddProducts extends SupportActivity implements BusinessAddProductsView,SearchView.OnQueryTextListener {

    /**
     * Built in onCreate before onResume first uses it; stopped in onStop.
     */
    private BusinessAddProductsPresentor businessAddProductsPresentor = null;
    /**
     * Full, unfiltered product list, refilled after each successful download; filtering always
     * reads from it, so clearing the query brings every product back.
     */
    private ArrayList<ProductsDataModel> productsDataModelsOriginal = new ArrayList<>();
    private SearchView searchView = null;
    /**
     * Created lazily and reused while it exists; set back to null on dismiss so the next show
     * builds a new dialog.
     */
    private Dialog dialogprogress = null;

    /**
     * Shows the list it is given; a new adapter is built for each download and for each change to
     * the search text.
     */
    public class ProductsAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private  ArrayList<ProductsDataModel> productsDataModels =null;
        public class ProductsHolder extends RecyclerView.ViewHolder
        {
            public AppCompatTextView productNameView = null;
            public CardView cardView = null;
            public ProductsHolder(View view)
            {
                super(view);
                productNameView = view.findViewById(R.id.product_list_row_radiobutton_id);
                cardView = view.findViewById(R.id.product_list_cardview_id);
            }
        }
        public ProductsAdapter(ArrayList<ProductsDataModel> productsDataModels)
        {
            this.productsDataModels=productsDataModels;
        }
        @Override
        public int getItemCount() {
            return productsDataModels.size();
        }




        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BusinessAddProducts.this).inflate(R.layout.product_list_row,parent,false);
            return new ProductsHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProductsHolder productsHolder = (ProductsHolder)holder;
            // The item is read through getAdapterPosition, not the position argument.
            productsHolder.productNameView.setText(productsDataModels.get(productsHolder.getAdapterPosition()).getProductName());
            // A new listener replaces the one from the holder's previous row at each bind, and it
            // looks up the item at click time, so a tap always opens the row's current product.
            productsHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public  void onClick(View view) {
                    openDialogForProduct(BusinessAddProducts.this,productsDataModels.get(productsHolder.getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Static entry point that only forwards to the instance method on the given activity.
     */
    public static  void openDialogForProduct(BusinessAddProducts businessAddProducts, ProductsDataModel productsDataModel)
    {
        businessAddProducts.openDialogTogetQtyPrice(productsDataModel);
    }

    /**
     * Builds a quantity dialog for one product that shows its price and UOM strings; typing a
     * quantity fills in the total, and Save checks both fields before returning the result.
     */
    private void openDialogTogetQtyPrice(ProductsDataModel productsDataModel) {
        final Dialog dialog = new Dialog(BusinessAddProducts.this);
        dialog.setContentView(R.layout.select_qty_dialog);
        dialog.setTitle("Select quantity");
        ((AppCompatTextView)dialog.findViewById(R.id.select_qty_dialog_price_id)).setText(productsDataModel.getPrice());
        ((AppCompatTextView)dialog.findViewById(R.id.select_qty_dialog_uom_id)).setText(productsDataModel.getUOM());
        // Keeps the total price field in step with the entered quantity
        ((AppCompatEditText)dialog.findViewById(R.id.select_qty_dialog_qty_edittext_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text clears the total. Otherwise the quantity is parsed as an integer and
                // multiplied by the product price parsed as a double; for example quantity "3"
                // with price "10" gives the text "30.0".
                if(!charSequence.toString().equals("")) {
                    double qty = Integer.valueOf(charSequence.toString());
                    Double pric =Double.valueOf(productsDataModel.getPrice());
                    ((AppCompatEditText)dialog.findViewById(R.id.select_qty_dialog_qty_price_id)).setText(String.valueOf(qty*pric));
                }
                else {
                    ((AppCompatEditText)dialog.findViewById(R.id.select_qty_dialog_qty_price_id)).setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.findViewById(R.id.select_qty_dialog_save_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity field is checked first, then the total field; a failed check shows
                // a toast and leaves the dialog open.
                if (((AppCompatEditText) dialog.findViewById(R.id.select_qty_dialog_qty_edittext_id)).getText().toString().isEmpty())
                {
                    Toast.makeText(BusinessAddProducts.this,"Please enter quantity",Toast.LENGTH_SHORT).show();
                }
                else if (((AppCompatEditText) dialog.findViewById(R.id.select_qty_dialog_qty_price_id)).getText().toString().isEmpty())
                {
                    Toast.makeText(BusinessAddProducts.this,"Please enter price",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Every extra is a string. PRICE holds the text of the total field, which is
                    // quantity times unit price unless the user edited it, and not the unit price.
                    Intent intent = new Intent();
                    intent.putExtra("PRODUCT_NAME",productsDataModel.getProductName());
                    intent.putExtra("PRODUCT_ID",productsDataModel.getProductID());
                    intent.putExtra("QTY",((AppCompatEditText) dialog.findViewById(R.id.select_qty_dialog_qty_edittext_id)).getText().toString());
                    intent.putExtra("PRICE",((AppCompatEditText) dialog.findViewById(R.id.select_qty_dialog_qty_price_id)).getText().toString());
                    dialog.dismiss();
                    // The result must be set before finish so the caller receives RESULT_OK
                    // together with these extras.
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });
        dialog.show();
    }


    private void settingTheSearchView() {
        searchView = findViewById(R.id.activity_business_add_products_searchview_id);
        String searchHintHTML;
        // Both branches build the same hint markup; only the Html.fromHtml call below depends on
        // the version, because the flag overload exists from API 24 (N) onward.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N)
            searchHintHTML = "<font color = #0000>Search by product name</font>";
        else searchHintHTML = "<font color = #0000>Search by product name</font>";
        searchView.setQueryHint((Build.VERSION.SDK_INT >=Build.VERSION_CODES.N)? Html.fromHtml(searchHintHTML,Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(searchHintHTML));
        // The search view's inner text field is looked up by its framework id to set its colour
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(Color.BLACK);
        searchView.setOnQueryTextListener(BusinessAddProducts.this);
    }

    @Override
    public void afterProductsModelDownlodeFail(String message, String title,boolean isInternetError) {
        // The title, message and internet-error flag go to the common dialog; the list shown on
        // screen is left as it is.
        CommonFunc.commonDialog(BusinessAddProducts.this, title,message,isInternetError,BusinessAddProducts.this,findViewById(R.id.activity_business_top_view_id));
    }

    @Override
    public void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsDataModels) {
        // Clearing before addAll makes the copy match the latest download exactly, with no entries
        // carried over from earlier loads.
        productsDataModelsOriginal.clear();
        productsDataModelsOriginal.addAll(productsDataModels);
        ((RecyclerView)findViewById(R.id.activity_business_add_products_recycleview_id))
                .setLayoutManager(new LinearLayoutManager(BusinessAddProducts.this,RecyclerView.VERTICAL,false));

        ((RecyclerView)findViewById(R.id.activity_business_add_products_recycleview_id))
                .setAdapter(new ProductsAdapter(productsDataModels));
    }

    @Override
    public void showProgressDialog() {

        // Reuses the existing dialog if one is already built, and show is skipped when it is
        // already visible.
        if(dialogprogress == null)
        {
            dialogprogress = new Dialog(BusinessAddProducts.this);
            dialogprogress.setCancelable(false);
            dialogprogress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogprogress.setContentView(R.layout.loaging_layout);
        }
        if(!dialogprogress.isShowing())
        {
            dialogprogress.show();
        }

    }

    @Override
    public void dismissProgressDialog() {
        if(dialogprogress!=null)
        {
            if(dialogprogress.isShowing())
            {
                dialogprogress.dismiss();
            }
            // Dropping the reference means the next showProgressDialog creates a new dialog.
            dialogprogress=null;
        }
    }



    @Override
    public void onBackPressed() {
        // The toolbar's up button also goes through here, so both ways of leaving return
        // RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run first, because the content_support container and the toolbar field used below
        // are set up by it.
        super.onCreate(savedInstanceState);
        RelativeLayout contentSupport= findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_business_add_products, contentSupport);
        getSupportActionBar().setTitle("Add Products");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The presenter receives this activity as its view, which implements the progress and
        // download callbacks.
        businessAddProductsPresentor = new BusinessAddproductsPresentorImp(BusinessAddProducts.this);
        settingTheSearchView();
        CommonFunc.hideKeyboard(BusinessAddProducts.this);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; the list is already filtered
        // on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Keeps, in their original order, the products whose lowercased name contains the
        // lowercased query; for example "ric" keeps "Rice" and "Bricks". An empty query keeps
        // every product, because every string contains "".
        ArrayList<ProductsDataModel> productsDataModels = new ArrayList<>();
        for(int index = 0;index<productsDataModelsOriginal.size();index++)
        {
            if(productsDataModelsOriginal.get(index).getProductName().toLowerCase().contains(newText.toLowerCase()))
            {
                productsDataModels.add(productsDataModelsOriginal.get(index));
            }
        }
        ((RecyclerView)findViewById(R.id.activity_business_add_products_recycleview_id))
                .setLayoutManager(new LinearLayoutManager(BusinessAddProducts.this,RecyclerView.VERTICAL,false));

        ((RecyclerView)findViewById(R.id.activity_business_add_products_recycleview_id))
                .setAdapter(new ProductsAdapter(productsDataModels));
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; a successful response puts the full list back on screen even if
        // search text is still present.
        businessAddProductsPresentor.reqToDownlodeBusinessProducts(BusinessAddProducts.this,
                BusinessAddProducts.this, findViewById(R.id.activity_business_top_view_id));

    }


    @Override
    public final void onStop() {
        super.onStop();

        if(businessAddProductsPresentor!=null)
        {
            businessAddProductsPresentor.onStopMvp();
        }
        // Closes any progress dialog still showing once the activity is no longer visible.
        dismissProgressDialog();

    }
}
