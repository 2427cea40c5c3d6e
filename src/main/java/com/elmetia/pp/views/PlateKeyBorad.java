/*
 * Builds an on-screen licence-plate keyboard inside a RelativeLayout: a transparent 20dp strip, a
 * title bar with a close label, a vertical container of key rows, and a floating popup that
 * previews the pressed key. The constructor lays out the Chinese province rows, and
 * setKeyboardType rebuilds the rows as either that layout or the digit and letter layout,
 * refilling keyCells each time. Hit-testing uses geometry cached in keyCells, so measureKeys must
 * run after each layout pass before touches can match keys. onTouchEvent moves the popup over the
 * touched key and, on release, reports the key's text through KeyBoardListener, while the delete
 * icon reports DEL and the close label reports CONFIRM.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import com.nineoldandroids.view.ViewHelper;
import common.regex.util.RegexUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 车牌软件键盘
 */
public class PlateKeyBorad extends RelativeLayout{
    /**
     * Vertical container holding one horizontal LinearLayout per key row; each build method clears
     * and refills it.
     */
    private LinearLayout keyContainer;
    /**
     * Preview popup drawn over the keys; between touches it is INVISIBLE rather than GONE, so it
     * is still measured and setFloatViewLocation can use its size.
     */
    private RelativeLayout floatView;
    private TextView floatText;
    /**
     * One entry per character key, in row order, matching the index ranges in getRowIndex; the
     * delete icon and the spacers are not included.
     */
    private List<KeyCell> keyCells = new ArrayList<>();
    /**
     * Receives INPUT, DEL and CONFIRM actions; while it is null, actions are dropped.
     */
    private KeyBoardListener listener;
    private Context context;
    /**
     * Top margin last applied by measureKeys; it stays 0 until measureKeys sees a first and last
     * key of different heights.
     */
    private int marginTopValue = 0;

    public int getMarginTopValue() {
        return marginTopValue;
    }

    public PlateKeyBorad(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Builds the fixed views first, because buildChineseKeys fills the keyContainer that initViews
     * creates.
     */
    public PlateKeyBorad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        buildChineseKeys();
    }
    /**
     * Maps a key's index in keyCells to its row using the key counts of each layout. Chinese rows
     * hold 10, 9, 7 and 5 keys, so index 19 is the first key of row 2. The other layout holds 10,
     * 10, 10 and 7, so index 30 starts row 3. These thresholds must change whenever the row
     * strings in the build methods change.
     */
    private int getRowIndex(KeyBoardType type,int i){
        if (type == KeyBoardType.CHINESE){
            if (i < 10){
                return 0;
            }
            else if (i>=10 && i<19){
                return 1;
            }
            else if(i>=19 && i<26){
                return 2;
            }else{
                return 3;
            }
        }else{
            if (i < 10){
                return 0;
            }
            else if (i>=10 && i<20){
                return 1;
            }
            else if(i>=20 && i<30){
                return 2;
            }else{
                return 3;
            }
        }
    }

    /**
     * Copies each key's position and size into its KeyCell so findKeyAt can hit-test without
     * querying views. It reads getLeft and the measured sizes, so it only gives usable numbers
     * after layout; before that every cell is 0 wide and matches no touch. The type passed in must
     * match the layout currently built, or keys are assigned to the wrong rows.
     */
    public void measureKeys(KeyBoardType type){
        int start = 0,end = 0;
        for (int i = 0; i < keyCells.size(); i++) {
            KeyCell cell = keyCells.get(i);
            int rowIndex = getRowIndex(type,i);

            cell.x = cell.view.getLeft();
            // Row y is derived rather than read from the view. With keys 40px high and margin_mid
            // 10px, a key in row 2 gets y = 100, measured from keyContainer's content top, which
            // is the same origin onTouchEvent subtracts from touch y.
            cell.y = (cell.view.getMeasuredHeight()+ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid)) * rowIndex;
            cell.width = cell.view.getMeasuredWidth();
            cell.height = cell.view.getMeasuredHeight();
            LogUtils.log("view.width="+cell.width);
            LogUtils.log("view.height="+cell.height);
            if (i == 0){
                start = cell.height;
            }else if(i == keyCells.size()-1){
                end = cell.height;
            }
        }
        // If the last key differs in height from the first, the keyboard's top margin is shifted
        // by the difference. For example, a first key 40 high and a last key 36 high give diff 4,
        // so topMargin drops by 4. This view's layout params must be RelativeLayout.LayoutParams
        // or the cast throws. Each call subtracts from the current margin, so repeated calls with
        // the same unequal heights keep moving it.
        if (start != end){
            RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
            int diff = start - end;
            marginTopValue = params.topMargin-diff;
            params.setMargins(0, marginTopValue, 0, 0);
            this.setLayoutParams(params);
            this.requestLayout();
        }

    }
    /**
     * Rebuilds the four province rows; these keys get no tag, which onTouchEvent treats as
     * enabled.
     */
    private void buildChineseKeys(){
        keyContainer.removeAllViews();
        keyCells.clear();


        // TreeMap iterates keys in ascending order, so rows are added top to bottom and
        // lines.size() equals the last row number.
        Map<Integer, String> lines = new TreeMap<>();
        lines.put(1, "京|沪|粤|津|冀|晋|蒙|辽|吉|黑");
        lines.put(2, "苏|浙|皖|闽|赣|鲁|豫|鄂|湘");
        lines.put(3, "桂|琼|渝|川|贵|云|藏");
        lines.put(4, "陕|甘|青|宁|新");

        Iterator<Integer> iterator = lines.keySet().iterator();

        while (iterator.hasNext()){
            int lineNum = iterator.next();
            String line = lines.get(lineNum);
            String[] names = line.split("\\|");

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lw = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Rows after the first get margin_mid above them, and measureKeys adds the same margin
            // when it derives row y.
            if (lineNum > 1) {
                lw.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0);
            }
            layout.setLayoutParams(lw);
            // Equal weighted spacers on both sides centre the shorter rows. Row 2 totals 5 + 9×10
            // + 5 = 100, matching row 1's ten keys of weight 10; row 3 puts 17 on each side of
            // seven keys.
            if (lineNum==2){
                TextView spacer = createSpacer(5);
                layout.addView(spacer);
            }
            if (lineNum==3){
                TextView spacer = createSpacer(17);
                layout.addView(spacer);
            }
            // The last row gets a leading spacer of weight 28 and, after its keys, a delete
            // container of the same weight.
            if(lineNum == lines.size()){
                TextView spacer = createSpacer(28);
                layout.addView(spacer);
            }
            for (int i = 0; i < names.length; i++) {
                TextView view = new TextView(context);
                view.setTextColor(ResourceHelper.getColor(R.color.black));
                view.setTextSize(16.0F);
                view.setGravity(Gravity.CENTER);
                view.setText(names[i]);
                view.setBackgroundResource(R.drawable.btn_keyboard_key);
                LinearLayout.LayoutParams lw1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    lw1.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_small), 0, 0, 0);
                }
                // Zero width plus weight 10 splits the row width among keys by weight, so keys in
                // a row get equal width apart from their margins.
                lw1.weight = 10;
                view.setLayoutParams(lw1);
                KeyCell cell = new KeyCell(view);
                keyCells.add(cell);
                layout.addView(view);
            }
            if (lineNum==2){
                TextView spacer = createSpacer(5);
                layout.addView(spacer);
            }
            if (lineNum==3){
                TextView spacer = createSpacer(17);
                layout.addView(spacer);
            }
            // The delete icon is right-aligned in its container and reports DEL with an empty
            // value; it is not in keyCells, so its own click listener handles its press.
            if(lineNum == lines.size()){
                LinearLayout delContainer = new LinearLayout(context);
                delContainer.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lw2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                lw2.weight=28;
                delContainer.setLayoutParams(lw2);

                ImageView delView = new ImageView(context);
                delView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                delView.setImageResource(R.drawable.ic_keyboard_del_selector);
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!=null){
                            listener.onKeyAction(KeyBoardFun.DEL,"");
                        }
                    }
                });
                delContainer.addView(delView);
                layout.addView(delContainer);
            }
            keyContainer.addView(layout);

            refresh();

        }
    }
    /**
     * Cached hit rectangle for one key: x is the view's left edge within its row and y is the
     * derived row offset. measureKeys fills all fields, and they are zero until then.
     */
    class KeyCell{
        public KeyCell(TextView view){
            this.view = view;
        }
        float x,y;
        int width,height;
        TextView view;
    }

    /**
     * Creates an empty view that only takes up horizontal space by weight, used to indent rows.
     */
    private TextView createSpacer(int weight){
        TextView spacer = new TextView(context);
        LinearLayout.LayoutParams lw = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lw.weight = weight;
        spacer.setLayoutParams(lw);
        return spacer;
    }

    /**
     * Rebuilds the digit and letter rows. For LETTER, only keys matching ^[a-zA-Z]+$ are tagged
     * true; digits and the 港, 澳 and 学 keys get tag false and grey text, so onTouchEvent ignores
     * them. Any other type, such as ALL, tags every key true.
     */
    private void buildLetterKeys(KeyBoardType type){
        keyContainer.removeAllViews();
        keyCells.clear();

        Map<Integer, String> lines = new TreeMap<>();
        lines.put(1, "1|2|3|4|5|6|7|8|9|0");
        lines.put(2, "A|B|C|D|E|F|G|H|J|K");
        lines.put(3, "L|M|N|P|Q|R|S|T|U|V");
        lines.put(4, "W|X|Y|Z|港|澳|学");

        Iterator<Integer> iterator = lines.keySet().iterator();

        while (iterator.hasNext()){
            int lineNum = iterator.next();
            String line = lines.get(lineNum);
            String[] names = line.split("\\|");

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lw = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (lineNum > 1) {
                lw.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0);
            }
            layout.setLayoutParams(lw);
            for (int i = 0; i < names.length; i++) {
                TextView view = new TextView(context);
                view.setTextColor(ResourceHelper.getColor(R.color.black));
                view.setTextSize(16.0F);
                view.setGravity(Gravity.CENTER);
                view.setText(names[i]);
                view.setBackgroundResource(R.drawable.btn_keyboard_key);
                if (type==KeyBoardType.LETTER){
                    if (!RegexUtils.matches(names[i],"^[a-zA-Z]+$")){
                        view.setTag(false);
                        view.setTextColor(ResourceHelper.getColor(R.color.color_B5B5B5));
                    }else{
                        view.setTag(true);
                        view.setTextColor(ResourceHelper.getColor(R.color.black));
                    }
                }else{
                    view.setTag(true);
                    view.setTextColor(ResourceHelper.getColor(R.color.black));
                }

                LinearLayout.LayoutParams lw1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    lw1.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_small), 0, 0, 0);
                }
                lw1.weight = 10;
                view.setLayoutParams(lw1);
                KeyCell cell = new KeyCell(view);
                keyCells.add(cell);
                layout.addView(view);
            }

            // The last row has seven keys of weight 10 plus a delete container of weight 32, and
            // no leading spacer.
            if(lineNum == lines.size()){
                LinearLayout delContainer = new LinearLayout(context);
                delContainer.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lw2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                lw2.weight = 32;
                delContainer.setLayoutParams(lw2);

                ImageView delView = new ImageView(context);
                delView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                delView.setImageResource(R.drawable.ic_keyboard_del_selector);
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!=null){
                            listener.onKeyAction(KeyBoardFun.DEL,"");
                        }
                    }
                });
                delContainer.addView(delView);
                layout.addView(delContainer);
            }
            keyContainer.addView(layout);

            refresh();

        }
    }

    /**
     * Stacks the fixed children with RelativeLayout rules: the placeholder strip at the top, the
     * title bar BELOW it, and the key container BELOW the title. The popup is added last so it
     * draws above the keys. The context must be an Activity, since it is cast to read the screen
     * width.
     */
    private void initViews(){
        RelativeLayout placeholderRl = new RelativeLayout(context);
        placeholderRl.setBackgroundColor(ResourceHelper.getColor(R.color.transparent));
        placeholderRl.setId(R.id.rl_placeholder);
        LayoutParams lw2 = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.pp_20dp));
        placeholderRl.setLayoutParams(lw2);
        addView(placeholderRl);

        RelativeLayout titleRl = new RelativeLayout(context);
        titleRl.setId(R.id.rl_title);
        titleRl.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        LayoutParams lw3 = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.pp_40dp));
        lw3.addRule(RelativeLayout.BELOW, R.id.rl_placeholder);
        titleRl.setLayoutParams(lw3);
        TextView closeTv = new TextView(context);
        closeTv.setText("关闭");
        closeTv.setTextSize(16.0F);
        closeTv.setTextColor(ResourceHelper.getColor(R.color.color_00BF70));
        // The close label reports CONFIRM with an empty value.
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onKeyAction(KeyBoardFun.CONFIRM,"");
                }
            }
        });
        LayoutParams lw4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lw4.addRule(RelativeLayout.CENTER_VERTICAL);
        lw4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lw4.setMargins(0,0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp),0 );
        closeTv.setLayoutParams(lw4);
        titleRl.addView(closeTv);
        addView(titleRl);

        keyContainer = new LinearLayout(context);
        keyContainer.setOrientation(LinearLayout.VERTICAL);
        keyContainer.setBackgroundColor(ResourceHelper.getColor(R.color.color_C1C7CF));
        // onTouchEvent adds this top padding (padding_mid) to the container top when converting
        // touch y.
        keyContainer.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.padding_tiny), ResourceHelper.getDimensionPixelSize(R.dimen.padding_mid), ResourceHelper.getDimensionPixelSize(R.dimen.padding_tiny), ResourceHelper.getDimensionPixelSize(R.dimen.padding_tiny));
        LayoutParams lw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lw.addRule(RelativeLayout.BELOW, R.id.rl_title);
        keyContainer.setLayoutParams(lw);
        addView(keyContainer);

        floatView = new RelativeLayout(context);
        floatView.setBackgroundResource(R.drawable.press_key_bg);
        // Width left for one row of ten keys: screen width minus margin_tiny on each side and the
        // nine margin_small gaps between keys. Dividing by 10 below gives the width of one key.
        double keysWidth = ScreenUtils.getScreenWidth((Activity) context)- ResourceHelper.getDimensionPixelSize(R.dimen.margin_tiny)*2-ResourceHelper.getDimensionPixelSize(R.dimen.margin_small)*9;
        // the pressed-key popup is 58/31 times as wide as a single key
        int keyWidth = (int) (keysWidth / 10.0 * 1.8709677419354838);
        LayoutParams lw1 = new LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
        floatView.setLayoutParams(lw1);

        floatText = new TextView(context);
        floatText.setTextSize(24.0F);
        floatText.getPaint().setFakeBoldText(true);
        LayoutParams lw2_text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lw2_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The popup text sits a quarter of the popup's width below its top.
        lw2_text.setMargins(0, (int) (keyWidth/4f), 0, 0);
        floatText.setLayoutParams(lw2_text);
        floatView.addView(floatText);
        floatView.setVisibility(View.INVISIBLE);

        addView(floatView);
    }

    /**
     * Returns true for every action, so this view keeps receiving MOVE and UP after DOWN. DOWN and
     * MOVE place the popup over an enabled key under the finger; moving onto a disabled key or a
     * gap leaves the popup where it was.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch y is shifted by the key container's top and its top padding before comparing it
        // with key rectangles.
        int offset1 = keyContainer.getTop() + keyContainer.getPaddingTop();
        KeyCell cell;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                LogUtils.log("ACTION_DOWN");
                cell = findKeyAt(event.getX(), event.getY()-offset1);
                if (cell!=null){
                    // A null tag means a Chinese key; only an explicit false tag disables a key.
                    if (cell.view.getTag() == null || (Boolean)cell.view.getTag()==true){
                        setFloatViewLocation(cell);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.log("ACTION_MOVE");
                cell = findKeyAt(event.getX(), event.getY()-offset1);
                if (cell!=null){
                    if (cell.view.getTag() == null  || (Boolean)cell.view.getTag()==true){
                        setFloatViewLocation(cell);
                    }
                }

                break;
            // CANCEL hides the popup like UP but emits no INPUT.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.log("ACTION_UP");
                // The popup is hidden before the lookup, so it disappears even when the finger is
                // released over a gap.
                floatView.setVisibility(View.INVISIBLE);
                cell = findKeyAt(event.getX(), event.getY()-offset1);
                if (cell!=null){
                    if (cell.view.getTag() == null  || (Boolean)cell.view.getTag()==true){
                        if (listener!=null && cell!=null && event.getAction() == MotionEvent.ACTION_UP){
                            listener.onKeyAction(KeyBoardFun.INPUT,cell.view.getText().toString());
                        }
                    }
                }


                break;
        }
        return true;
    }

    private void refresh(){
        invalidate();
    }
    /**
     * Positions the popup from cached key geometry and the popup's measured size. x = key left +
     * margin_tiny − 0.24 × popup width; for example, a key at 100 with margin_tiny 4 and a popup
     * 120 wide gives x = 75.2. y adds the key height twice, margin_mid and pp_20dp (the
     * placeholder strip height) to the key's row y, then subtracts margin_tiny and the popup
     * height.
     */
    private void setFloatViewLocation(KeyCell cell ){
        if (cell==null || cell.view==null){
            return;
        }
        floatText.setText(cell.view.getText().toString());
        float x = cell.x+ResourceHelper.getDimensionPixelSize(R.dimen.margin_tiny)-floatView.getMeasuredWidth()*0.24f;
        float y = cell.y+cell.height-floatView.getMeasuredHeight()+cell.height+ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid)-ResourceHelper.getDimensionPixelSize(R.dimen.margin_tiny)+ResourceHelper.getDimensionPixelSize(R.dimen.pp_20dp);
        floatView.requestLayout();
        floatView.setVisibility(View.VISIBLE);
        ViewHelper.setX(floatView, x);
        ViewHelper.setY(floatView, y);
    }
    /**
     * Returns the first cell whose rectangle strictly contains the point, so a point on a key's
     * edge or in a gap between keys gives null. y must already be shifted into keyContainer
     * content coordinates, as onTouchEvent does.
     */
    public KeyCell findKeyAt(float x, float y){
        LogUtils.log("(x,y)->"+x+":"+y);
        for (int i = 0; i < keyCells.size(); i++) {
            KeyCell cell = keyCells.get(i);
            if (x>cell.x && x<cell.x+cell.width){
                if (y>cell.y && y<cell.y+cell.height){
                    return cell;
                }
            }
        }
        return null;
    }
    /**
     * Any type other than CHINESE builds the digit and letter layout. The new cells have zero
     * geometry until measureKeys runs again with the same type.
     */
    public void setKeyboardType(KeyBoardType type){
        if (type == KeyBoardType.CHINESE){
            buildChineseKeys();
        }else{
            buildLetterKeys(type);
        }
    }

    public enum KeyBoardType{
         CHINESE, LETTER,ALL
    }
    /**
     * INPUT carries a key's text, while DEL and CONFIRM carry an empty string.
     */
    public enum KeyBoardFun{
        INPUT,DEL,CONFIRM
    }
    public interface KeyBoardListener {
        void onKeyAction(KeyBoardFun fun,String value);
    }
    public void setKeyBoardListener(KeyBoardListener l){
        this.listener = l;
    }
}
