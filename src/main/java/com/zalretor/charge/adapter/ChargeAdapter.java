package com.zalretor.charge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.charge.network.entity.Product;
import com.zalretor.charge.network.entity.SpecialProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge grid: the products, then the custom-amount product. A tap selects the tile and
 * passes it, tagged with its product, to the click listener.
 */
public class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ProductHolder> {

    private Context context;
    private List<Product> products = new ArrayList<>();
    private View.OnClickListener clickListener;
    private Product selected;

    public ChargeAdapter(Context context, List<Product> products, SpecialProduct specialProduct, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        if (products != null) {
            this.products.addAll(products);
        }
        if (specialProduct != null) {
            this.products.add(specialProduct);
        }
    }

    /** 0 while nothing is selected. */
    public long getSelectedProductId() {
        return selected == null ? 0 : selected.getProduct_id();
    }

    public long getSelectedActivityId() {
        return selected == null ? 0 : selected.getActivity_id();
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.live_charge_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        Product product = products.get(position);
        if (product instanceof SpecialProduct) {
            SpecialProduct special = (SpecialProduct) product;
            // Shows the entered amount once there is one.
            if (special.getIntputVCoins() > 0) {
                holder.coinsView.setText(special.getIntputVCoins() + "v币");
                holder.cashView.setText(special.getIntputPayCash() / 100 + "元");
            } else {
                holder.coinsView.setText("其他金额");
                holder.cashView.setText("");
            }
        } else {
            holder.coinsView.setText(product.getVcoins() + "v币");
            holder.cashView.setText(product.getPay_cash() / 100 + "元");
        }
        holder.itemView.setSelected(product == selected);
        holder.itemView.setTag(product);
        holder.itemView.setOnClickListener(v -> {
            selected = (Product) v.getTag();
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        TextView coinsView;
        TextView cashView;

        ProductHolder(View itemView) {
            super(itemView);
            coinsView = itemView.findViewById(R.id.tv_charge_coins);
            cashView = itemView.findViewById(R.id.tv_charge_cash);
        }
    }
}
