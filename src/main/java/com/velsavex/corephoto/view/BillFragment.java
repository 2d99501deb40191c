/*
 * Subscription screen that shows a premium notice, a pending notice, or two plan cards built from
 * billing product details. onCreateView reads the stored premium flag and the host activity's
 * product list and passes both to bindState. Each card's subscribe button carries its product in
 * its tag, and onClick hands that product back to the host activity. The host must be a
 * HomeActivity for the casts to succeed.
 */
package com.velsavex.corephoto.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.photo.HomeActivity;
import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.android.billingclient.api.SkuDetails;
import com.velsavex.corephoto.support.PreferenceStore;

import java.util.List;

public class BillFragment extends Fragment implements View.OnClickListener {

    private CardView monthlyCard, yearlyCard;

    private TextView premiumText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bill, null);
        Logger.log("BillFragment", "onCreateView()");
        monthlyCard = (CardView) view.findViewById(R.id.monthly_cv);
        yearlyCard = (CardView) view.findViewById(R.id.yearly_cv);
        premiumText = (TextView) view.findViewById(R.id.premium_tv);
        // Only states 1 or 0 come from here; state 2 comes from a later bindState call.
        bindState(PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false)? 1 : 0, ((HomeActivity) getActivity()).getPurchases());
        return view;
    }

    // state: 1 = premium, 2 = pending, otherwise show the plans
    public void bindState(int state, List<SkuDetails> purchases) {
        // Skips calls made before the view exists.
        if (monthlyCard == null || yearlyCard == null) return;
        // Hides everything first, so each call shows exactly one outcome, or nothing when the plan
        // list is null or has fewer than two entries.
        monthlyCard.setVisibility(View.GONE);
        yearlyCard.setVisibility(View.GONE);
        premiumText.setVisibility(View.GONE);
        if (state == 1) {
            premiumText.setVisibility(View.VISIBLE);
            premiumText.setText(R.string.str_premium_user);
        } else if (state == 2) {
            premiumText.setVisibility(View.VISIBLE);
            premiumText.setText(R.string.str_pending_user);
        } else if (purchases != null && purchases.size() >= 2) {
            // Entry 0 goes on the monthly card and entry 1 on the yearly card, while the heading
            // each card shows comes from the product's own period.
            bindPlanCard(monthlyCard, purchases.get(0));
            bindPlanCard(yearlyCard, purchases.get(1));
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks after the fragment detaches and clicks on any view whose tag is not a
        // product.
        if (getActivity() != null && v.getTag() instanceof SkuDetails) {
            ((HomeActivity) getActivity()).onPurchaseSelected((SkuDetails) v.getTag());
        }
    }

    private void bindPlanCard(CardView card, SkuDetails purchase) {
        if (purchase != null) {
            card.setVisibility(View.VISIBLE);
            Button subBtn = (Button) card.findViewById(R.id.sub_btn);
            TextView typeTv = (TextView) card.findViewById(R.id.type_tv);
            TextView priceTv = (TextView) card.findViewById(R.id.price_tv);
            TextView descTv = (TextView) card.findViewById(R.id.desc_tv);
            String subPeriod = describePeriod(purchase.getSubscriptionPeriod());
            Logger.log("BillFragment", "getSubscriptionPeriod:" + purchase.getSubscriptionPeriod());
            Logger.log("BillFragment", "getFreeTrialPeriod:" + purchase.getFreeTrialPeriod());
            Logger.log("BillFragment", "getIntroductoryPrice:" + purchase.getIntroductoryPrice());
            Logger.log("BillFragment", "getIconUrl:" + purchase.getIconUrl());
            subBtn.setTag(purchase);
            subBtn.setOnClickListener(this);
            typeTv.setText(subPeriod);
            priceTv.setText("Price:" + purchase.getPrice());
            descTv.setText(purchase.getDescription());
        }
    }

    /**
     * Maps ISO 8601 period codes: P1M and P1Y get a label, and anything else, such as P3M or null,
     * gives an empty heading.
     */
    private String describePeriod(String period) {
        if ("P1M".equals(period)) {
            return "Monthly Subscription";
        } else if ("P1Y".equals(period)) {
            return "Yearly Subscription";
        } else {
            return "";
        }
    }
}
