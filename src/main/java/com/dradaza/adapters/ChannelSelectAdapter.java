/*
 * Binds payment channels in a chooser list. The prompt text depends on the channel kind: a bound
 * type-2 channel compares its balance with the amount due, the "000000" channel shows the cached
 * user's balance with an optional recharge button, and every other channel shows its description.
 * selectChannel keeps exactly one channel marked as selected and redraws so the status icons
 * follow.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.Channel;

public class ChannelSelectAdapter extends BaseListAdapter<Channel> {

    public ChannelSelectAdapter(Context context, int viewResId) {
        super(context, viewResId);
    }

    /**
     * Only the middle part turns orange: for prefix "剩余50分,需支付", center "30" and tail "分", the
     * span covers the two characters of "30".
     */
    private SpannableStringBuilder buildBalanceText(String prefix,String center,String tail){
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix+center+tail);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_ff6600)), prefix.length(), prefix.length()+center.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Three spans cover the whole text: prefix and tail gray, center orange, so none of it keeps
     * the TextView's default color.
     */
    private SpannableStringBuilder buildUniformBalanceText(String prefix,String center,String tail){
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix+center+tail);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_ff6600)), prefix.length(), prefix.length()+center.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), prefix.length()+center.length(), prefix.length()+center.length()+tail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public void bindView(ViewHolder holder, Channel channel) {
        holder.loadImageWithPlaceholder(R.id.iv_logo,channel.getIcon(),R.drawable.pp_default_pay_icon);
        // Reset on every bind because rows are recycled; only the "000000" branch can show the
        // button again.
        holder.setVisibility(R.id.btn_recharge, View.INVISIBLE);
        if(channel.getType()==2&&channel.isBound()){
            SpannableStringBuilder ssb = null;
            // An equal balance counts as enough: with balance 30 and need 30 the styled "需支付"
            // prompt is shown, not the "not enough" text.
            if(channel.getBalance()>=channel.getNeed_pay()){
                ssb = buildBalanceText("剩余"+channel.getBalance()+"分"+","+"需支付",channel.getNeed_pay()+"","分");
                holder.setText(R.id.tv_name, channel.getName());
                holder.setText(R.id.tv_balance, channel.getBalanceStr());
                holder.setText(R.id.tv_prompt, ssb);
            }else{
                holder.setText(R.id.tv_name, channel.getName());
                holder.setText(R.id.tv_balance, channel.getBalanceStr());
                holder.setText(R.id.tv_prompt, "剩余"+channel.getBalance()+"分"+",不足以抵扣");
            }
        }else if("000000".equals(channel.getCode())){
            // With no cached balance the balance field is cleared and the recharge button keeps
            // the INVISIBLE set above.
            if(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance()!=null){
                SpannableStringBuilder ssb = buildUniformBalanceText("(余额"," ¥ " + AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance(),")");
                holder.setText(R.id.tv_name, channel.getName());
                holder.setText(R.id.tv_balance, ssb);
                holder.setText(R.id.tv_prompt, channel.getDesc());
                // The recharge button is GONE for a channel that is not postpaid, so it frees its
                // layout space.
                if(channel.isPostPaid()){
                    holder.setVisibility(R.id.btn_recharge,View.VISIBLE);
                }else{
                    holder.setVisibility(R.id.btn_recharge,View.GONE);
                }
            }else{
                holder.setText(R.id.tv_name, channel.getName());
                holder.setText(R.id.tv_balance, "");
                holder.setText(R.id.tv_prompt, channel.getDesc());
            }
        }else{//其他支付方式
            holder.setText(R.id.tv_name, channel.getName());
            holder.setText(R.id.tv_balance, channel.getBalanceStr());
            holder.setText(R.id.tv_prompt, channel.getDesc());
        }

        if(channel.isStatus()){
            holder.setImageResource(R.id.iv_status, R.drawable.pp_pay_selected);
        }else{
            holder.setImageResource(R.id.iv_status, R.drawable.pp_pay_normal);
        }

        // The divider of the last row is INVISIBLE, not GONE, so row heights stay even.
        if(holder.getPosition()== items.size()-1){
            holder.setVisibility(R.id.divider, View.INVISIBLE);
        }else{
            holder.setVisibility(R.id.divider, View.VISIBLE);
        }
    }

    public void selectChannel(int idx){
        // Every channel is cleared before one is set, so at most one is selected; idx must be a
        // valid index into items.
        for(Channel needBoundsChannel : items){
            needBoundsChannel.setStatus(false);
        }
        Channel selectedChannel = items.get(idx);
        selectedChannel.setStatus(true);
        notifyDataSetChanged();
    }
}
