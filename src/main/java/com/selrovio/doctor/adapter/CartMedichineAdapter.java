/*
 * Lists the medicines of one shop, the shop at parentPosition in the shared listData, with a check
 * box, plus and minus quantity buttons and a delete button. Quantity edits and deletes go to the
 * server on a background thread behind a blocking dialog. Results come back through runOnUiThread,
 * so the context must be an Activity, and new totals go to ShopCartActivity.priceChanged. A
 * quantity change is shown at once and reverted if the server does not take it. A delete removes
 * the item only after the server confirms. Off-sale medicines refuse quantity changes and cannot
 * stay checked.
 */
package com.selrovio.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.ShopCartActivity;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.ProgressDialogUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.Effectstype;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class CartMedichineAdapter extends BaseAdapter {
    /**
     * Codes compared against each Cart's getIsValid; an off-sale item gets a tag, a toast on
     * edits, and a check box that falls back to unchecked.
     */
    public static final int PRODUCT_OFF_SALE = 0;
    public static final int PRODUCT_ON_SALE = 1;
    NiftyDialogBuilder dialogBuilder;
    /**
     * Package-private so CartAdapter can retarget a reused adapter on each bind. getCount and
     * getItem read listData.get(parentPosition), so it must be a valid shop index.
     */
    int parentPosition;
    /**
     * 数据
     */
    private ArrayList<ShopCart> listData = null;
    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造函数
     */

    public CartMedichineAdapter(Context context, ArrayList<ShopCart> listData, int parentPosition) {
        this.context = context;
        this.listData = listData;
        this.parentPosition = parentPosition;
    }

    /**
     * 获取列表的条目
     */
    @Override
    public int getCount() {
        return listData.get(parentPosition).getMedicine().size();
    }

    /**
     * 获取列表的数据
     */
    @Override
    public ShopCart.Cart getItem(int position) {

        return listData.get(parentPosition).getMedicine().get(position);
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
        final ShopCart.Cart model = getItem(position);
        // A new view is inflated on every call and convertView is ignored, so listeners and box
        // state never carry over from another item.
        View view = LayoutInflater.from(context).inflate(
                R.layout.shop_cart_list_medichine_item, null);

        ImageView proImageIv = (ImageView) view.findViewById(R.id.proImageIv);
        TextView proNameTv = (TextView) view.findViewById(R.id.proNameTv);
        TextView quantityTv = (TextView) view.findViewById(R.id.quantityTv);
        TextView proPriceTv = (TextView) view.findViewById(R.id.proPriceTv);
        TextView plusTv = (TextView) view.findViewById(R.id.plusTv);
        TextView minusTv = (TextView) view.findViewById(R.id.minusTv);

        ImageView delete = (ImageView) view.findViewById(R.id.delete);

        ImageView tag = (ImageView) view.findViewById(R.id.proTagIv);

        CheckBox proCbx = (CheckBox) view.findViewById(R.id.proCbx);
        proNameTv.setText(TextUtils.isEmpty(model.getMedicineName()) ? "" : model.getMedicineName());
        proPriceTv.setText("￥" + model.getPrice());
        quantityTv.setText("" + model.getQuantity());
        // The off-sale tag is only ever made visible here; otherwise it keeps the layout's
        // default.
        if (model.getIsValid() == PRODUCT_OFF_SALE) {
            tag.setVisibility(View.VISIBLE);
        }

        // Minus is greyed and disabled only when the quantity is already 0; at 1 a tap sends 0 to
        // the server.
        if (model.getQuantity() == 0) {
            minusTv.setTextColor(context.getResources().getColor(R.color.doc_details_gray));
            minusTv.setEnabled(false);
        } else {
            minusTv.setTextColor(context.getResources().getColor(R.color.main_tab_text_black_color));
            minusTv.setEnabled(true);
        }
        Log.e("model.isChecked-->>", "" + model.isChecked());

        // The box is set before its listener is attached below, so this call never fires it.
        if (model.isChecked()) {
            proCbx.setChecked(true);
        } else {
            proCbx.setChecked(false);
        }
        CommonUtils.displayNetworkImage(model.getPhotoUrl(), proImageIv);
        plusTv.setOnClickListener(new View.OnClickListener() {//增加
            @Override
            public void onClick(View v) {
                if (model.getIsValid() == PRODUCT_OFF_SALE) {
                    Toast.makeText(context, "该商品已下架！", Toast.LENGTH_SHORT).show();
                } else {
                    // For example, 3 becomes 4. editProduct runs first and captures the old 3
                    // before the next line stores 4; that order is what lets a failed request
                    // restore 3.
                    int quantity = model.getQuantity() + 1;
                    editProduct(position, quantity);
                    listData.get(parentPosition).getMedicine().get(position).setQuantity(quantity);
                    // Shows the new quantity right away, without waiting for the server.
                    notifyDataSetChanged();
                }
            }
        });

        minusTv.setOnClickListener(new View.OnClickListener() {//减少
            @Override
            public void onClick(View v) {
                if (model.getIsValid() == PRODUCT_OFF_SALE) {
                    Toast.makeText(context, "该商品已下架！", Toast.LENGTH_SHORT).show();
                } else {
                    int quantity = model.getQuantity() - 1;
                    editProduct(position, quantity);
                    listData.get(parentPosition).getMedicine().get(position).setQuantity(quantity);
                    notifyDataSetChanged();
                }
            }
        });


        proCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For an off-sale item any tap resets the flag to false and redraws, so the box
                // snaps back to unchecked; totals are not recalculated.
                if (model.getIsValid() == PRODUCT_OFF_SALE) {
                    listData.get(parentPosition).getMedicine().get(position).setIsChecked(false);
                    notifyDataSetChanged();
                    Toast.makeText(context, "该商品已下架！", Toast.LENGTH_SHORT).show();
                } else if (isChecked != model.isChecked()) {
                    Log.e("model.isChecked-->>", "setOnCheckedChangeListener");
                    listData.get(parentPosition).getMedicine().get(position).setIsChecked(isChecked);
                    notifyDataSetChanged();
                    ((ShopCartActivity) context).priceChanged(calculatePrice());
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Kept in a field so both button handlers can dismiss the same dialog; only the
                // confirm button deletes.
                dialogBuilder = ProgressDialogUtils.showDialog(context, Effectstype.Shaking, "删除", "确定要删除吗?", "删除", "取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteProduct(position);
                        dialogBuilder.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });

        return view;
    }

    /**
     * 修改购物车商品数量
     */
    private void editProduct(int position, int quantity) {
        // Puts back the quantity shown before this edit when the server does not take the edit.
        final ShopCart.Cart cart = listData.get(parentPosition).getMedicine().get(position);
        final int oldQuantity = cart.getQuantity();
        final Runnable revert = new Runnable() {
            @Override
            public void run() {
                cart.setQuantity(oldQuantity);
                notifyDataSetChanged();
            }
        };
        // The blocking dialog opens on the UI thread and the worker closes it after every branch.
        CustomDialogUtil.showDialog(context);
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                // The item is read again on the worker from listData at the current
                // parentPosition.
                params.put("id", "" + listData.get(parentPosition).getMedicine().get(position).getId());
                params.put("quantity", "" + quantity);
                // An empty response counts as failure and reverts without a toast; a parsed Result
                // with code other than 0, or no Result, reverts and shows a toast.
                String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_EDITSHOPINGCART, params);
                if (!TextUtils.isEmpty(respond)) {
                    Result result = JSONUtils.fromJson(respond, Result.class);
                    // Code 0 means success; the quantity is already stored, so only the totals
                    // need recomputing on the UI thread.
                    if (result != null && result.getCode() == 0) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ShopCartActivity) context).priceChanged(calculatePrice());
                            }
                        });

                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                revert.run();
                                Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    ((Activity) context).runOnUiThread(revert);
                }
                CustomDialogUtil.dismissDialog();
            }
        }.start();
    }

    /**
     * No local change until the server answers with code 0; on any other outcome the list stays as
     * it was and no message is shown.
     */
    private void deleteProduct(final int position) {
        CustomDialogUtil.showDialog(context);
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", "" + listData.get(parentPosition).getMedicine().get(position).getId());
                String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_DELSHOPINGCART, params);
                if (!TextUtils.isEmpty(respond)) {
                    Result result = JSONUtils.fromJson(respond, Result.class);
                    if (result != null && result.getCode() == 0) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Removal runs on the UI thread and is followed by a redraw and
                                // new totals. Later items shift down one index.
                                listData.get(parentPosition).getMedicine().remove(position);
                                notifyDataSetChanged();
                                ((ShopCartActivity) context).priceChanged(calculatePrice());

                            }
                        });
                    }
                }
                CustomDialogUtil.dismissDialog();
            }
        }.start();
    }

    /**
     * Returns {selected total, total of all items} across every shop. Index 0 uses each medicine's
     * own flag, as CartAdapter does. Example: checked 2 × 10.5 and unchecked 1 × 4 gives {21.0,
     * 25.0}.
     */
    private double[] calculatePrice() {
        double totalPrice = 0;
        double prototalPrice = 0;
        double[] prices = new double[2];
        // Covers all shops rather than only parentPosition, so the totals match what CartAdapter
        // reports.
        for (int j = 0; j < listData.size(); j++) {
            for (int i = 0; i < listData.get(j).getMedicine().size(); i++) {
                ShopCart.Cart cart = listData.get(j).getMedicine().get(i);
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
}
