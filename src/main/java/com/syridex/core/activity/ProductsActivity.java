/*
 * Loads the product list with an uncached prebuy query and shows each product's name and price. A
 * tap submits a one-item WeChat order for that product. Only an order returned as paid replaces
 * the diamond count in CoreApplication.selfInfo, posts DiamondsChangedEvent and refreshes the
 * label.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtils;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.bean.Product;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.List;

/**
 * Diamond shop: the products of prebuy; a tap orders one through buy. Diamonds change only when
 * the order comes back paid.
 */
public class ProductsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView diamondsView;
    private List<Product> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.core_activity_products);
        diamondsView = findView(R.id.tv_diamonds);
        findView(R.id.btn_close).setOnClickListener(this);
        // Final so the anonymous callback can attach the adapter once products arrive.
        final ListView listView = findView(R.id.lv_products);
        listView.setOnItemClickListener(this);
        showDiamonds();
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.prebuyUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<Product.Products>() {
                }.getType())
                .subscribe(new LoadingSubscriber<Product.Products>() {
                    @Override
                    public void onSuccess(Product.Products result) {
                        // Until this runs the list has no adapter and no rows, so onItemClick
                        // can't reach a null list.
                        products = result.products;
                        listView.setAdapter(new ProductAdapter(products));
                    }
                }.setShowLoading(true));
    }

    private void showDiamonds() {
        // When selfInfo is null the label keeps the layout's text.
        if (CoreApplication.selfInfo != null) {
            diamondsView.setText(String.valueOf(CoreApplication.selfInfo.getDiamonds()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product product = products.get(position);
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.buyUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<Product.Order>() {
                }.getType())
                .addParams("product_id", String.valueOf(product.id), "count", "1",
                        "pay_type", "wechat", "appid", String.valueOf(CoreApplication.wechatAppId))
                .subscribe(new LoadingSubscriber<Product.Order>() {
                    @Override
                    public void onSuccess(Product.Order order) {
                        // An unpaid order only shows a message; local diamonds stay as they were.
                        if (!order.paid) {
                            ToastUtils.showToast("支付未完成");
                            return;
                        }
                        // The server's total replaces the local count rather than being added to
                        // it. The event is posted after the update so its subscribers read the new
                        // value.
                        CoreApplication.selfInfo.setDiamonds(order.diamonds);
                        RxBus.getInstance().post(new DiamondsChangedEvent());
                        showDiamonds();
                        ToastUtils.showToast("购买成功");
                    }
                }.setShowLoading(true));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    static class ProductAdapter extends BaseListAdapter<Product> {

        ProductAdapter(List<Product> items) {
            super(items);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.core_item_product;
        }

        @Override
        public void bindView(ViewHolder holder, Product item, int position, ViewGroup parent) {
            holder.setText(R.id.tv_product_name, item.name);
            // The price is shown after a yuan sign, as the server sends it.
            holder.setText(R.id.tv_product_price, "¥" + item.price);
        }
    }
}
