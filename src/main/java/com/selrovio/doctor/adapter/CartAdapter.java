/*
 * Lists the shops in the cart, one row per ShopCart, and each row holds a swipe list of that
 * shop's medicines. That inner list is run by a nested CartMedichineAdapter that shares the same
 * listData. A shop's check box pushes its state down to the medicines, and each bind recomputes
 * the box from the medicines, so the shop flag follows its items. After a shop-level change the
 * adapter redraws and sends {selected total, full total} to the hosting ShopCartActivity, so the
 * context must be that activity. Tapping a medicine opens the product details screen.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.ProductDeatilsActivity;
import com.selrovio.doctor.activity.ShopCartActivity;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.widget.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.selrovio.doctor.widget.fortysevendeg.swipelistview.SwipeListView;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.util.ArrayList;

/**
 * @description 购物车adapter
 */
public class CartAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    NiftyDialogBuilder dialogBuilder;
    /**
     * 数据
     */
    private ArrayList<ShopCart> listData = null;
    /**
     * 上下文
     */
    private Context context;
    /**
     * Left offset handed to every row's SwipeListView through setOffsetLeft, applied again on each
     * bind.
     */
    private int widthOffset = 0;

    /**
     * 构造函数
     */
    public CartAdapter(Context context, ArrayList<ShopCart> listData, int widthOffset) {
        this.context = context;
        this.listData = listData;
        this.widthOffset = widthOffset;
    }

    /**
     * 获取列表的条目
     */
    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * 获取列表的数据
     */
    @Override
    public ShopCart getItem(int position) {
        return listData.get(position);
    }

    /**
     * 获取列表的id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 初始化视图
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener below can read this shop's medicines.
        final ShopCart model = getItem(position);
        ViewHolder holder;
        // A holder and its nested adapter are built only once per row view and kept with setTag,
        // so a recycled row reuses its SwipeListView adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shop_cart_list_item, null);
            holder = new ViewHolder();
            holder.shoNameTv = (TextView) convertView.findViewById(R.id.shoNameTv);
            holder.titleCbx = (CheckBox) convertView.findViewById(R.id.titleCbx);
            holder.medchineLv = (SwipeListView) convertView.findViewById(R.id.medchineLv);

            // The nested adapter reads the shared listData through its parent position, which is
            // set to the row's current position on every bind.
            holder.cartMedichineAdapter = new CartMedichineAdapter(context, listData, position);
            holder.medchineLv.setAdapter(holder.cartMedichineAdapter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Redrawing after retargeting is what makes a recycled row show this shop's medicines
        // instead of those of the shop it was built for.
        holder.cartMedichineAdapter.parentPosition = position;
        holder.cartMedichineAdapter.notifyDataSetChanged();

        holder.medchineLv.setOffsetLeft(widthOffset);

        // Replaced on every bind so clicks use this bind's model; the position passed in is the
        // medicine's index within the shop.
        holder.medchineLv.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                Intent intent = new Intent(context, ProductDeatilsActivity.class);
                intent.putExtra("id", model.getMedicine().get(position).getId());
                intent.putExtra("proName", model.getMedicine().get(position).getMedicineName());
                // The price goes out as a String, built by concatenation.
                intent.putExtra("proPrice", "" + model.getMedicine().get(position).getPrice());
                intent.putExtra("isValid", model.getMedicine().get(position).getIsValid());
                context.startActivity(intent);
            }
        });

        holder.titleCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard ignores events where the box only mirrors the stored flag, so setting
                // the box from code neither cascades to the medicines nor recomputes prices.
                if (isChecked != listData.get(position).isChecked()) {
                    listData.get(position).setIsChecked(isChecked);
                    // Checking or unchecking a shop applies the same state to every one of its
                    // medicines, except that off-sale medicines stay unchecked.
                    for (int i = 0; i < listData.get(position).getMedicine().size(); i++) {
                        listData.get(position).getMedicine().get(i).setIsChecked(isChecked
                                && listData.get(position).getMedicine().get(i).getIsValid() != CartMedichineAdapter.PRODUCT_OFF_SALE);
                    }
                    // Rebinding the rows makes each nested adapter redraw its medicines' boxes.
                    notifyDataSetChanged();
                    ((ShopCartActivity) context).priceChanged(calculatePrice());
                }
            }
        });
        // Set after the listener, so a reused row's box shows this shop's medicines.
        setCheckStatus(model, position, holder.titleCbx);

        // A null or empty shop name shows as blank text.
        holder.shoNameTv.setText(TextUtils.isEmpty(model.getShop()) ? "" : model.getShop());
        return convertView;
    }

    /**
     * Left empty; each row's check box uses its own listener set in getView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Per-row cache of the looked-up views and the nested adapter.
     */
    class ViewHolder {
        TextView shoNameTv;
        SwipeListView medchineLv;
        CartMedichineAdapter cartMedichineAdapter;
        CheckBox titleCbx;
    }

    /**
     * Returns {selected total, total of all items}. Index 0 counts each medicine whose own flag is
     * checked. Example: checked 2 × 10.5 and unchecked 1 × 4 gives {21.0, 25.0}. An empty list
     * gives {0, 0}.
     */
    private double[] calculatePrice() {
        double totalPrice = 0;
        double prototalPrice = 0;
        double[] prices = new double[2];
        // Sums over every shop, not just the one whose box changed.
        for (int j = 0; j < listData.size(); j++) {
            ShopCart shopCart = listData.get(j);
            for (int i = 0; i < shopCart.getMedicine().size(); i++) {
                ShopCart.Cart cart = shopCart.getMedicine().get(i);
                if (cart.isChecked()) {
                    totalPrice = totalPrice + cart.getPrice() * cart.getQuantity();
                }
                prototalPrice += cart.getPrice() * cart.getQuantity();
            }
        }
        prices[0] = totalPrice;
        prices[1] = prototalPrice;
        return prices;
    }

    /**
     * A shop counts as checked when at least one medicine is checked. For example, 0 of 3 gives
     * unchecked and 1 of 3 gives checked, and a shop with no medicines is unchecked. The flag is
     * stored before setChecked, so the row listener's guard sees no change.
     */
    private void setCheckStatus(final ShopCart model, final int position, final CheckBox checkBox) {
        int checkedCount = 0;
        for (int i = 0; i < model.getMedicine().size(); i++) {
            if (model.getMedicine().get(i).isChecked()) {
                checkedCount++;
            }
        }
        if (checkedCount == 0) {
            listData.get(position).setIsChecked(false);
            checkBox.setChecked(false);
        } else {
            listData.get(position).setIsChecked(true);
            checkBox.setChecked(true);
        }
    }

    /**
     * Callback that receives the two-element array from calculatePrice; the shown code calls
     * priceChanged by casting the context to ShopCartActivity.
     */
    public interface OnCheckBoxChangedListener {
        void priceChanged(double[] prices);
    }
}
