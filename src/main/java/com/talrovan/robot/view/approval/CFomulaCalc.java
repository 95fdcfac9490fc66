/*
 * Shows a form line whose value is computed from a formula over other form fields. init turns the
 * field's JSON token list into a FomulaCalculator.Calcable tree, and only if that parse succeeds
 * does it subscribe to the RxBusEvt2 bus. Matching update or refresh events run calcResult, which
 * stores the result rounded to two decimals both in the on-screen text and in the field value. Any
 * failure shows a red message and clears both the field value and result, which keeps ableSubmit2
 * false. designateCallableAndAddRelateComponent walks the same tree to bind its operands to form
 * fields, and the bus subscription is released when the view detaches.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.FomulaCalculator;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.controller.CloudOfficeController;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

public class CFomulaCalc extends BaseComponent {
    /**
     * Root of the parsed formula tree; it stays null when the formula is empty or fails to parse,
     * and then legal() and ableSubmit2() both return false.
     */
    private FomulaCalculator.Calcable calcable;
    private String componentId;
    /**
     * Last computed value; setErroMsg resets it to null after any error, so a stale number never
     * counts as submittable.
     */
    private Double result;
    /**
     * Created in obverseRxBus and handed back to the bus in onDetachedFromWindow; it stays null
     * when no subscription was made.
     */
    private Disposable subscription;

    public CFomulaCalc(Context context, CloudOfficeController.FormField field) {
        super(context,field);
    }

    public boolean legal() {
        return calcable!=null;
    }

    /**
     * 在提交之前，可能控件的关联跟随控件没有再View树中，需要此方法来处理找到它并模拟触发效果
     */
    public void designateCallableAndAddRelateComponent(HashMap<String,CloudOfficeController.FormField> allFormCompoment,
                                                       HashMap<String, BaseComponent> specialCom){
        _designateCallable(calcable,allFormCompoment,specialCom);
    }

    /**
     * Recursive walk over the tree: an Expression recurses into its left and right operands. A
     * ComponentValue leaf is bound to the FormField under its getFieldKey, and if specialCom holds
     * a component for that key, the leaf's calc component id is registered on it through
     * setCalculatorListener. Any other node type, and a null node, is left untouched.
     */
    private static void _designateCallable(FomulaCalculator.Calcable cable,HashMap<String,CloudOfficeController.FormField> allFormCompoment,
                                           HashMap<String, BaseComponent> specialCom){
        if(cable==null){
            return;
        }else if(cable instanceof FomulaCalculator.Expression){
            FomulaCalculator.Expression exp =(FomulaCalculator.Expression)cable;
            _designateCallable(exp.getLeft(),allFormCompoment,specialCom);
            _designateCallable(exp.getRight(),allFormCompoment,specialCom);
        }else if(cable instanceof FomulaCalculator.ComponentValue){
            FomulaCalculator.ComponentValue comValue=(FomulaCalculator.ComponentValue)cable;
            String currComponentId=comValue.getFieldKey();
            CloudOfficeController.FormField find= allFormCompoment.get(currComponentId);
            // A missing key is only logged; the null lookup result is still passed to setField
            // below.
            if(find==null){
                Log.e("6666",""+currComponentId);
            }
            comValue.setField(allFormCompoment.get(currComponentId));

            BaseComponent findComponent=specialCom.get(currComponentId);
            if(findComponent!=null){
                findComponent.setCalculatorListener(comValue.getCalcComponentId());
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        //不让它有任何操作
        findViewById(R.id.font_arrow_component_right_img).setVisibility(INVISIBLE);
        if(field!=null) {
            componentId=field.getId();
            // The loosely typed list is written back to JSON and read again with a TypeReference,
            // so that each entry becomes a typed FomulaToken before parsing.
            ArrayList fomulaInfo=field.getFieldValueJson();
            if(fomulaInfo!=null&&fomulaInfo.size()>0) {
                String fomula=GsonUtils.toJson(fomulaInfo);
                ArrayList<FomulaCalculator.FomulaToken> tokens = GsonUtils.fromJson(fomula, new TypeReference<ArrayList<FomulaCalculator.FomulaToken>>() {
                });
                if(tokens!=null) {
                    try {
                        calcable = FomulaCalculator.parse(tokens, componentId);
                        // The subscription is made only after a successful parse, so a broken
                        // formula is never recalculated by bus events.
                        obverseRxBus();
                    } catch (Exception e) {
                        // A parse exception leaves calcable null and shows the format error
                        // instead of a value.
                        setErroMsg(getContext().getString(R.string.wrong_formula_format));
                        e.printStackTrace();
                    }
                }else {
                    setErroMsg(getContext().getString(R.string.empty_formula));
                }
            }else {
                setErroMsg(getContext().getString(R.string.empty_formula));
            }
        }
    }

    /**
     * Error path shared by init and calcResult: red text, and both the stored field value and
     * result are cleared.
     */
    private void setErroMsg(String msg){
        text.setTextColor(Color.RED);
        text.setText(msg);
        field.setFieldValue(null);
        result=null;
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_line;
    }


    @Override
    public void setValueText(String content) {
        text.setTextColor(Color.BLACK);
        text.setText(content);
        field.setFieldValue(content);
    }

    private void setDoubleValueText(){
        // Going through String.valueOf rounds the printed decimal, not the binary double. For
        // example, 2.675 becomes "2.68" here, whereas new BigDecimal(2.675) would round HALF_UP to
        // 2.67, and 3.0 is shown as "3.00".
        BigDecimal bg = new BigDecimal(String.valueOf(result)).setScale(2, RoundingMode.HALF_UP);
        setValueText(bg.toString());
    }

    @Override
    public boolean ableSubmit2() {
        return calcable!=null&&result!=null;
    }

    @Override
    protected void restoreContent() {
        // The value is recomputed from the bound operands rather than read back from the field.
        if(calcable!=null){
            calcResult();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(subscription!=null){
            RxBusEvt2.getInstance().un(subscription);
        }
    }

    private void calcResult(){
        try {
            // calc evaluates the whole tree, and the rounded text then becomes the field value
            // through setValueText.
            result=calcable.calc();
            setDoubleValueText();
        } catch (NullPointerException e) {
            setErroMsg(getContext().getString(R.string.empty_input_num));
            e.printStackTrace();
        }catch (Exception e){
            setErroMsg(getContext().getString(R.string.unknown_error));
            e.printStackTrace();
        }
    }

    private void obverseRxBus(){
        // Update events are matched against componentId, so there is no subscription without it.
        if(componentId!=null){
            subscription=RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    if(o instanceof RxEvents) {
                        RxEvents rxEvents = (RxEvents) o;
                        String name=rxEvents.getId();
                        // Events are matched on getId: "frm.clc.upd" recalculates only when
                        // getName equals this component's id, while "frm.clc.rfh" recalculates
                        // every subscribed formula line.
                        if ("frm.clc.upd".equals(name)&&componentId.equals(rxEvents.getName())) {
                            calcResult();
                        }else if("frm.clc.rfh".equals(name)){
                            calcResult();
                        }
                    }
                }
            });
        }
    }
}
