/*
 * Collects one business entry. The user picks a client through ClientNameActForRes, or
 * NearbyClients, then adds products one at a time through BusinessAddProducts. Each answer arrives
 * in onActivityResult, which updates the shared state and calls showProducts so the rows and the
 * total match it. Saving needs a client and at least one product; saveBusiness then stores the
 * entry offline, starts BUsinessSaveService and resets the form. The whole state is
 * customerDataModel and products, and both are cleared when another client is chosen or after a
 * successful save.
 */
package com.jalrera.starcke.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activitysforresults.BusinessAddProducts;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.activitysforresults.NearbyClients;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.dbModels.DirectVisitModel;
import com.jalrera.starcke.services.apipostservices.BUsinessSaveService;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page 3 of NavigationActivity. The user picks a client, adds products with quantity and total
 * price, and saves. The business is queued in the offline database and BUsinessSaveService posts
 * it to PostAddBusiness.
 */
public class BusinessFragment extends Fragment implements View.OnClickListener {

    /**
     * onActivityResult tells the two answers apart by these request codes, so they must differ.
     * The client code is also reused for NearbyClients, so both pickers answer through one branch.
     */
    private final int REQ_CODE_TO_GET_THE_ClIENT_DATA = 11;
    private final int REQ_CODE_TO_GET_THE_PRODUCT = 13;
    /**
     * Kept from onCreateView; every later method looks up its widgets through it, so none of them
     * may run before the view is created.
     */
    private View viewFragment = null;
    /**
     * Null until a client is picked and again after a save; while it is null, both the add and the
     * save buttons stop at a toast.
     */
    private CustomerDataModel customerDataModel = null;
    /**
     * One map per added product, keyed ProductID, ProductName, Qty and Price (the total for that
     * quantity, as BusinessAddProducts returns it). The list is sent as the ProductList field.
     */
    private ArrayList<HashMap<String, String>> products = new ArrayList<>();

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public BusinessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view to container itself.
        viewFragment = inflater.inflate(R.layout.fragment_business, container, false);
        // The client field is tapped rather than typed into: a tap opens the picker instead of the
        // keyboard.
        viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_business_add_product_button_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_business_save_button_id).setOnClickListener(this);
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_business_products_recycleview_id)).setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_business_products_recycleview_id)).setAdapter(new BusinessProductsAdapter());
        return viewFragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click on any other id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.fragment_business_client_name_edittext_id:
                startActivityForResult(new Intent(getActivity(), ClientNameActForRes.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
                break;
            case R.id.fragment_business_add_product_button_id:
                // Products are added for the chosen client, so the client comes first.
                if (customerDataModel == null) {
                    Toast.makeText(getActivity(), "Please select client", Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(new Intent(getActivity(), BusinessAddProducts.class), REQ_CODE_TO_GET_THE_PRODUCT);
                }
                break;
            case R.id.fragment_business_save_button_id:
                // Checks run in order, client first, then products, so with neither set the user
                // only hears about the client.
                if (customerDataModel == null) {
                    Toast.makeText(getActivity(), "Please select client", Toast.LENGTH_SHORT).show();
                } else if (products.isEmpty()) {
                    Toast.makeText(getActivity(), "Please add products", Toast.LENGTH_SHORT).show();
                } else {
                    saveBusiness();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, leaves the client and products
        // untouched.
        if (requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA && resultCode == Activity.RESULT_OK) {
            // The client picker can ask for the nearby list instead; it answers on the same code.
            if (data.hasExtra("NearbyClients")) {
                // The NearbyClients answer comes back on the same code without the NearbyClients
                // extra, so it falls into the else branch below and is taken as the chosen client.
                startActivityForResult(new Intent(getActivity(), NearbyClients.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
            } else {
                // A new client starts a new business, so products added for the last one go.
                customerDataModel = data.getParcelableExtra("cust_model");
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setText("" + customerDataModel.getCustomerName());
                products.clear();
                showProducts();
            }
        } else if (requestCode == REQ_CODE_TO_GET_THE_PRODUCT && resultCode == Activity.RESULT_OK) {
            // Every answer becomes its own row; adding the same product twice gives two rows, and
            // both prices count in the total.
            HashMap<String, String> product = new HashMap<>();
            product.put("ProductID", data.getStringExtra("PRODUCT_ID"));
            product.put("ProductName", data.getStringExtra("PRODUCT_NAME"));
            product.put("Qty", data.getStringExtra("QTY"));
            // Price stays a string here, but getTotal parses it, so it must be a plain decimal
            // such as "12.50".
            product.put("Price", data.getStringExtra("PRICE"));
            products.add(product);
            showProducts();
        }
    }

    /**
     * NavigationActivity passes on the location-settings result with code
     * REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT. This page starts no
     * settings request of its own, so nothing waits on it.
     */
    public void OnGpsStatusChangeForBusiness(int resultCode, int requestCode) {
    }

    /**
     * Sums every Price exactly. For example, "12.50" and "7.5" give 20.00, because the sum keeps
     * the larger scale, two places; an empty list gives "0".
     */
    private String getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (HashMap<String, String> product : products) {
            // BigDecimal keeps decimal prices exact: 0.1 plus 0.2 gives 0.3, where double
            // arithmetic would give 0.30000000000000004.
            total = total.add(new BigDecimal(product.get("Price")));
        }
        // toPlainString never uses exponent form, so a total with a value of 1E+3 is written as
        // 1000.
        return total.toPlainString();
    }

    /**
     * Redraws all rows and recomputes the total from scratch; it must follow every change to
     * products, or the rows and the total fall behind.
     */
    private void showProducts() {
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_business_products_recycleview_id)).getAdapter().notifyDataSetChanged();
        ((AppCompatTextView) viewFragment.findViewById(R.id.fragment_business_total_id)).setText("Total: " + getTotal());
    }

    /**
     * Queues the business as a JSON map of strings, the form BUsinessSaveService posts, then
     * starts that service and clears the form.
     */
    private void saveBusiness() {
        // Every value is put in as a string, so the stored JSON holds only string values.
        HashMap<String, String> business = new HashMap<>();
        business.put("UserId", PreferenceUtils.getUserIdFromThePreference(getActivity()));
        business.put("ClientID", String.valueOf(customerDataModel.getCustomerID()));
        // The product list is turned into JSON text first and stored as one string value, so when
        // the map is serialized below, ProductList appears as an escaped string inside the outer
        // JSON.
        business.put("ProductList", new Gson().toJson(products));
        business.put("TotalAmount", getTotal());
        // The same timestamp is used as BusinessDateRefNo and is also passed to DirectVisitModel,
        // which ties the stored row to the reference in its payload.
        String timeStamp = String.valueOf(CommonFunc.getCurrentSystemTimeStamp());
        business.put("BusinessDateRefNo", timeStamp);

        // A result of 0 or more counts as stored; a negative result shows the dialog and keeps the
        // client and products, so the user can save again.
        if (new OfflineDatabase(getActivity()).addBusinessToDatabase(new DirectVisitModel(new Gson().toJson(business), false, timeStamp)) >= 0) {
            Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
            // The service is started only after the insert has succeeded.
            getActivity().startService(new Intent(getActivity(), BUsinessSaveService.class));
            // The form is reset only on success, so the next entry starts with no client and no
            // products.
            customerDataModel = null;
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setText("");
            products.clear();
            showProducts();
        } else {
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Sorry, the data is not inserted into the database.", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_business_top_view_id));
        }
    }

    /**
     * An inner class, so it reads the fragment's own products list directly; it holds no copy of
     * its own and shows whatever the list holds when it is notified.
     */
    public class BusinessProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough;
            // onBindViewHolder looks up the row's views by id.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.business_product_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((AppCompatTextView) holder.itemView.findViewById(R.id.business_product_row_name_id)).setText(products.get(position).get("ProductName"));
            ((AppCompatTextView) holder.itemView.findViewById(R.id.business_product_row_qty_id)).setText(products.get(position).get("Qty"));
            ((AppCompatTextView) holder.itemView.findViewById(R.id.business_product_row_price_id)).setText(products.get(position).get("Price"));
        }

        @Override
        public int getItemCount() {
            // Tied to products.size(), so clearing the list and notifying empties the view.
            return products.size();
        }
    }
}
