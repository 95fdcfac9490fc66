/*
 * Evaluates arithmetic formulas with + - * /, parentheses and operands that are numbers or
 * form-field values. Parser.parse splits a string into FomulaTokens, parse merges adjacent number
 * tokens, and _parse builds a tree of Calcable nodes. In that tree an Expression holds an operator
 * and two subtrees, a Constant holds a number and a ComponentValue holds a field key. Calling calc
 * on the root evaluates the tree recursively, and each ComponentValue needs setField first. Syntax
 * errors are thrown as IllegalStateException with the token index in brackets.
 */
package com.talrovan.robot.common.utils;

import com.talrovan.robot.controller.CloudOfficeController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 简易的公式计算器，只支持四则运算和括号
 *
 */
public class FomulaCalculator {

    /**
     * Throws when b is false, with the message prefixed by the index, e.g. "[3]...". Callers pass
     * false to fail unconditionally.
     */
    private static void throwSyntaxError(boolean b, String string, int index) {
        if(!b) throw new IllegalStateException("["+index+"]"+string) ;
    }

    /**
     * 找到下一个成对的括号,find the matching right parenthesis
     * @param fomulas
     * @param leftIndex index of the left parenthesis
     * @param maxIndex
     * @return
     */
    private static int findNextRespectCloseParenthesis(List<FomulaToken> fomulas, int leftIndex, int maxIndex){
        // Counts the nesting depth from the '(' at leftIndex and returns the index where it falls
        // back to zero. For ( ( 1 ) + 2 ) starting at 0 the depth runs 1,2,2,1,1,1,0, giving 6. A
        // depth below zero throws, and so does reaching maxIndex without closing the group.
        int indent = 0 ;
        int i;
        for (i = leftIndex; i < maxIndex; i++) {
            FomulaToken token = fomulas.get(i);
            if(token.isLeftParenth()){
                indent ++;
            }else if(token.isRightParenth()){
                indent-- ;
            }

            throwSyntaxError(indent >= 0, "错误的计算公式,多余的')'", i);
            if(indent == 0 && i != leftIndex){
                return i ;
            }
        }

        throwSyntaxError(false, "错误的计算公式,缺少)", i);
        return -1 ;
    }

    /**
     * get a op's level: 0 for + -, 1 for * /
     * @param op
     * @return an int represents op's level
     */
    private static int getOpLevel(String op, int index){
        int level ;
        switch (op) {
            case "+":
            case "-":
                level = 0 ;
                break;
            case "*":
            case "/":
                level = 1 ;
                break;
            // Any other string throws, so the -1 below is never returned.
            default:
                throwSyntaxError(false, "未知的运算符", index);
                level = -1;
                break;
        }
        return level ;
    }

    /**
     * find the next operator wich level is no bigger than opLevel
     * @param tokens
     * @param min start searching at minIndex
     * @param max end at maxIndex(exclusive)
     * @param opLevel the left operand op's level
     * @return
     */
    private static int findNextSameLevelOp(List<FomulaToken> tokens, int min, int max, String opLevel){
        // The opLevel argument is the operator string itself; min-1 is that operator's position
        // and is used only for the error index.
        int prevOpLevel = getOpLevel(opLevel, min-1) ;
        for (int i = min; i < max; i++) {
            FomulaToken token = tokens.get(i);
            // A parenthesized group is skipped whole, and the loop's i++ then moves past its ')'.
            if(token.isLeftParenth()){
                //this part should be calculated first
                i = findNextRespectCloseParenthesis(tokens, i, max);
            }else if(token.isOp()){
                int opLevel_ = getOpLevel(token.getValue() , i);
                // Stops at the first operator that binds no tighter than the left one. So the
                // right operand of + runs across * and /, but the right operand of * stops at any
                // operator. In 1+2*3-4 the '+' at 1 finds the '-' at 5, while in 2*3+4 the '*' at
                // 1 finds the '+' at 3.
                if(opLevel_ <= prevOpLevel){
                    //if opLevel_ > prevOpLevel then this part calc first
                    return i ;
                }
            }
        }

        // No such operator was found, so the operand runs to the end of the range.
        return max;
    }

    private static int findNextExpressionEnd(List<FomulaToken> tokens, int min, int max, String leftLevel){
        FomulaToken token = tokens.get(min);
        // The right operand must start with a number, a field or '(', so 1+*2 and 1+-2 both throw.
        throwSyntaxError(token.isOperand() || token.isLeftParenth(), "表达式格式错误", min);
        return findNextSameLevelOp(tokens, min, max, leftLevel);
    }
    /**
     * Builds the tree for the tokens in [left, right). Each operand or group becomes root. Each
     * operator takes root as its left side and the tokens up to findNextExpressionEnd as its right
     * side. This groups equal levels left to right and puts * / before + -. Tracing 1+2*3-4: root
     * becomes 1, then '+' takes 2*3 to give (1+(2*3)), then '-' takes 4 to give ((1+(2*3))-4).
     */
    private static Calcable _parse(List<FomulaToken> fomulas, int left, int right, String calcComponentId){
        Calcable root = null ;
        int i;
        for (i = left; i < right; i++) {
            FomulaToken token = fomulas.get(i);
            switch (token.get_type()) {
                case FomulaToken.TYPE_RIGHT_PARENTH:
                    throwSyntaxError(false, "错误的计算公式,多余的')'", i);
                    break;

                case FomulaToken.TYPE_LEFT_PARENTH:
                    // An operand or group directly after another, as in 2(3), throws because root
                    // is already set.
                    throwSyntaxError(root == null, "错误的格式,缺少运算符", i);
                    int nextRight = findNextRespectCloseParenthesis(fomulas, i, right);
                    // The inside of the group is parsed on its own; an empty () reaches the
                    // empty-expression check there and throws.
                    root = _parse(fomulas, i+1, nextRight, calcComponentId); //no Parenthesis expression
                    i = nextRight;
                    break;

                case FomulaToken.TYPE_UNKNOWN:
                    throwSyntaxError(false, "未知的token类型", i);
                    break;

                case FomulaToken.TYPE_CONSTANT:
                    throwSyntaxError(root == null, "错误的格式,缺少运算符", i);
                    double value = Double.parseDouble(token.getValue());
                    root = new Constant(value);
                    break;

                case FomulaToken.TYPE_COMPONENT:
                    throwSyntaxError(root == null, "错误的格式,缺少运算符", i);
                    root = new ComponentValue(token.getValue(), calcComponentId);
                    break;

                case FomulaToken.TYPE_OP:
                    //a leading minus is treated as 0 - x
                    if(root == null && "-".equals(token.getValue())){
                        root = Constant.ZERO;
                    }
                    // A leading minus becomes 0 minus the following operand, so -2*3 gives 0-(2*3)
                    // = -6. Any other operator with nothing before it throws here.
                    throwSyntaxError(root != null, "错误的格式,运算符前为空", i);
                    int nextExpEnd = findNextExpressionEnd(fomulas, i+1, right, token.getValue());
                    root = new Expression(root, _parse(fomulas, i+1, nextExpEnd, calcComponentId), token.getValue());
                    // Steps to one before the operator that ended the operand, so the loop's i++
                    // lands on that operator next.
                    i = nextExpEnd - 1 ;
                    break;
                default:
                    break;
            }
        }

        // An empty token range leaves root null and throws.
        throwSyntaxError(root != null, "空的表达式", i);
        return root ;
    }

    /**
     * Merges runs of adjacent calcNum tokens into one by appending to the first token and removing
     * the rest through the iterator. For example "1","2",".","5" becomes "12.5". The caller's list
     * and the first token of each run are changed in place. Parser.parse already emits whole
     * numbers, so the merge only changes lists that hold a number split across tokens.
     */
    public static Calcable parse(List<FomulaToken> fomulas, String calcComponentId){
        for (Iterator<FomulaToken> iter = fomulas.iterator(); iter.hasNext();) {
            FomulaToken token = iter.next();
            if(token.get_type() == FomulaToken.TYPE_CONSTANT){ //merge adjacent number tokens
                StringBuilder str = new StringBuilder(token.getValue()) ;
                while(iter.hasNext()){
                    FomulaToken next = iter.next() ;
                    if(next.get_type() == FomulaToken.TYPE_CONSTANT){
                        str.append(next.getValue()) ;
                        iter.remove();
                    }else{
                        break;
                    }
                }

                token.setValue(str.toString());
            }
        }


        return _parse(fomulas, 0, fomulas.size(), calcComponentId);
    }

    public static Calcable parse(List<FomulaToken> fomulas){
        return parse(fomulas, null);
    }

    public static interface Calcable{

        /**
         * calc this Calcable to a double number .
         * real calculation begin here!!
         * @return
         */
        public double calc();
    }

    /**
     * Prints the tree fully parenthesized, e.g. ((1.0+2.0)*3.0). ComponentValue nodes print
     * nothing.
     */
    private static void printCalcable(Calcable exp){
        if(exp instanceof Expression){
            System.out.print("(");
            Expression ex = (Expression) exp;
            if(ex.left!=null) printCalcable(ex.left);
            System.out.print(ex.getOp());
            if(ex.right != null) printCalcable(ex.right);
            System.out.print(")");
        }else if(exp instanceof Constant){
            System.out.print(exp.calc());
        }
    }

    public static class Expression implements Calcable{
        private Calcable left, right ;
        /**
         * Operator code from OP_PLUS to OP_DIVID, or -1 for any other string passed to the
         * constructor.
         */
        private int op ;
        public static final int OP_PLUS = 0, OP_MINUS = 1, OP_MULT = 2, OP_DIVID = 3;

        public Calcable getLeft() {
            return left;
        }

        public Calcable getRight() {
            return right;
        }

        public String getOp() {
            String op ;
            switch (this.op) {
                case OP_PLUS:
                    op = "+" ;
                    break;

                case OP_MINUS:
                    op = "-" ;
                    break;

                case OP_MULT:
                    op = "*" ;
                    break;
                case OP_DIVID:
                    op = "/" ;
                    break;
                default:
                    // Reached only for code -1.
                    op = "[wrong]";
                    break;
            }
            return op;
        }

        public Expression(Calcable left, Calcable right, String op){

            this.left = left ;
            this.right = right ;
            switch (op) {
                case "+":
                    this.op = OP_PLUS;
                    break;

                case "-":
                    this.op = OP_MINUS ;
                    break;

                case "*":
                    this.op = OP_MULT ;
                    break;

                case "/":
                    this.op = OP_DIVID;
                    break;

                default:
                    this.op = -1;
                    break;
            }

        }

        /**
         * real calculation begin here!!
         */
        @Override
        public double calc() {
            double value = 0 ;

            // Evaluates both subtrees on every call with double arithmetic, so division by zero
            // gives Infinity or NaN rather than an exception. Code -1 throws
            // IllegalStateException.
            switch (op) {
                case OP_PLUS:
                    value = left.calc() + right.calc();
                    break;

                case OP_MINUS:
                    value = left.calc() - right.calc();
                    break;

                case OP_MULT:
                    value = left.calc() * right.calc();
                    break;

                case OP_DIVID:
                    value = left.calc() / right.calc();
                    break;

                default:
                    throw new IllegalStateException();
            }

            return value;
        }
    }

    private static class Constant implements Calcable{
        /**
         * Shared zero used as the left side of a leading minus.
         */
        static final Constant ZERO = new Constant(0);
        private double value ;
        public Constant(double _double) {
            this.value = _double ;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        @Override
        public double calc() {
            return this.value;
        }

    }

    public static class ComponentValue implements Calcable{
        private final String fieldKey, calcComponentId ;
        /**
         * Must be set through setField before calc, which reads it on every call.
         */
        private CloudOfficeController.FormField field ;

        public ComponentValue(String key, String calcComponentId){
            this.fieldKey = key ;
            this.calcComponentId = calcComponentId ;
        }


        public String getFieldKey() {
            return fieldKey;
        }

        public String getCalcComponentId() {
            return calcComponentId;
        }

        public void setField(CloudOfficeController.FormField field) {
            if(field == null){
                throw new NullPointerException();
            }
            this.field = field;
        }

        @Override
        public double calc() {
            // Reads the field's current value each time; a value that is not a number throws
            // NumberFormatException.
            double res = Double.parseDouble(this.field.getFieldValue());
            return res;
        }
    }
    /**
     * Tokenizes and parses a sample formula with a leading minus and nested groups, then prints
     * its tree.
     */
    public static void main(String[] args){
        printCalcable(parse(
                Parser.parse("-(((1+2)+3)+4)+(2*(3+4)*6)/10")
        ));
    }

    public static class Parser{
        /**
         * Each operator and parenthesis token is one shared instance, reused in every list that
         * parse returns.
         */
        private static final FomulaToken _plus_ = new FomulaToken("calcStr", "+");
        private static final FomulaToken _minus_ = new FomulaToken("calcStr", "-");
        private static final FomulaToken _mult_ = new FomulaToken("calcStr", "*");
        private static final FomulaToken _divid_ = new FomulaToken("calcStr", "/");

        private static final FomulaToken _leftp_ = new FomulaToken("calcStr", "(");
        private static final FomulaToken _rightp_ = new FomulaToken("calcStr", ")");

        private static FomulaToken num(String value){
            return new FomulaToken("calcNum", value);
        }

        /**
         * Reads one character at a time. An operator or parenthesis appends its shared token and
         * drops that character. Any other character throws NullPointerException into the catch
         * block, which reads a run of digits and dots as one calcNum token. So "12+3.5" gives 12,
         * +, 3.5.
         */
        public static List<FomulaToken> parse(String formula){
            List<FomulaToken> list = new ArrayList<>();
            while(formula.length() > 0){
                String ch = formula.substring(0, 1);
                int ordinal  = -1 ;
                try {
                    switch (ch) {
                        case "+":
                            ordinal = 0 ;
                            break;

                        case "-":
                            ordinal = 1 ;
                            break;

                        case "*":
                            ordinal = 2 ;
                            break;

                        case "/":
                            ordinal = 3 ;
                            break;

                        case "(":
                            ordinal = 4 ;
                            break;

                        case ")":
                            ordinal = 5 ;
                            break;

                        default:
                            break;
                    }
                    if(ordinal == -1){
                        throw new NullPointerException();
                    }else{
                        switch (ordinal) {
                            case 0:
                                list.add(_plus_);
                                break;
                            case 1:
                                list.add(_minus_);
                                break;
                            case 2:
                                list.add(_mult_);
                                break;
                            case 3:
                                list.add(_divid_);
                                break;

                            case 4:
                                list.add(_leftp_);
                                break;

                            case 5:
                                list.add(_rightp_);
                                break;

                            default:
                                throw new NullPointerException();
                        }
                    }
                    formula = formula.substring(1);


                } catch (NullPointerException e) {
                    //not an operator: read a number made of digits and '.'
                    int endIndex = 0 ;
                    // A run such as 1.2.3 is accepted here and fails only later, when
                    // Double.parseDouble reads it.
                    while(endIndex < formula.length() &&
                            ((formula.charAt(endIndex) >= '0' && formula.charAt(endIndex) <= '9')
                                    || formula.charAt(endIndex) == '.')) {
                        endIndex++ ;
                    }
                    // If nothing was read, as with a space or a letter, this throws. The index
                    // reported is the count of tokens so far, not the character position.
                    throwSyntaxError(endIndex > 0, "未知的字符", list.size());
                    list.add(num(formula.substring(0, endIndex)));
                    // When the number reaches the end of the input, the loop ends here.
                    if(endIndex < formula.length() ){
                        formula = formula.substring(endIndex);
                    }else{
                        break;
                    }
                }

            }

            return list ;
        }
    }

    public static class FomulaToken {
        /**
         * Internal type codes that initType derives from the string type and value.
         */
        public static final int
                TYPE_UNKNOWN = 0,
                TYPE_CONSTANT = 1,
                TYPE_COMPONENT = 2,
                TYPE_OP = 3,
                TYPE_LEFT_PARENTH = 4,
                TYPE_RIGHT_PARENTH = 5;

        /**
         * Computed once on the first query; transient keeps it out of serialized forms. Calling
         * setType or setValue after the first query does not change it.
         */
        private transient int _type = -1 ; //cache for type

        public FomulaToken(){
        }

        public FomulaToken(String type, String value){
            this.type = type ;
            this.value = value ;
        }

        private String type ; //calcNum, calcObj or calcStr
        private String value; //number, component value key(id) or operator

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


        private void initType() {
            if(this._type == -1){
                // calcNum is a number, calcObj a field and calcStr an operator or parenthesis. Any
                // other type becomes TYPE_UNKNOWN, which _parse rejects.
                switch (this.type) {
                    case "calcNum":
                        _type = TYPE_CONSTANT;
                        break;
                    case "calcStr":
                        switch (this.value) {
                            //operator
                            case "+":
                            case "-":
                            case "/":
                            case "*":
                                _type = TYPE_OP ;
                                break;

                            case "(":
                                _type = TYPE_LEFT_PARENTH;
                                break;
                            case ")":
                                _type = TYPE_RIGHT_PARENTH;
                                break;

                            default:
                                // Any other calcStr value counts as an operator and is later
                                // rejected by getOpLevel as unknown.
                                _type = TYPE_OP ;
                                break;
                        }
                        break;

                    case "calcObj":
                        _type = TYPE_COMPONENT;
                        break;

                    default:
                        _type = TYPE_UNKNOWN ;
                        break;
                }
            }

        }

        public int get_type(){
            this.initType();
            return this._type;
        }


        public boolean isOp(){
            initType();
            return _type == TYPE_OP ;
        }

        public boolean isLeftParenth(){
            initType();
            return _type == TYPE_LEFT_PARENTH ;
        }

        public boolean isRightParenth(){
            initType();
            return _type == TYPE_RIGHT_PARENTH ;
        }

        public boolean isOperand(){
            initType();
            return _type == TYPE_CONSTANT || _type == TYPE_COMPONENT ;
        }
    }
}
