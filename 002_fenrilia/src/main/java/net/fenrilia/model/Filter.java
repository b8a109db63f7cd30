/*
 * Describes a single condition: a left operand, an operator that defaults to "=", an optional
 * right operand type such as OPERANDTYPE_VALUE or OPERANDTYPE_QUERY, and a list of right operand
 * strings. Each constructor that takes a value wraps its one right operand in a new list; the
 * no-argument constructor leaves the list null.
 */
package net.fenrilia.model;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.annotation.MdlAttribute;

public class Filter extends BaseObject {
    public static final String OPERANDTYPE_VALUE = "value";
    public static final String OPERANDTYPE_QUERY = "query";

    @MdlAttribute
    private String operator = "=";
    private String leftOperand;
    private String rightOperandType;
    /**
     * Held as a list so one condition can carry several values; addRightOperand appends to it.
     */
    private List<String> rightOperand;

    public Filter() {
    }

    public Filter(String leftOperand, String rightOperand) {
        this.leftOperand = leftOperand;
        this.rightOperand = new ArrayList<String>();
        this.rightOperand.add(rightOperand);
    }

    public Filter(String leftOperand, String operator, String rightOperand) {
        this.leftOperand = leftOperand;
        this.operator = operator;
        this.rightOperand = new ArrayList<String>();
        this.rightOperand.add(rightOperand);
    }

    public Filter(String leftOperand, String operator, String rightOperandType, String rightOperand) {
        this.leftOperand = leftOperand;
        this.operator = operator;
        this.rightOperandType = rightOperandType;
        this.rightOperand = new ArrayList<String>();
        this.rightOperand.add(rightOperand);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getLeftOperand() {
        return leftOperand;
    }

    public void setLeftOperand(String leftOperand) {
        this.leftOperand = leftOperand;
    }

    public String getRightOperandType() {
        return rightOperandType;
    }

    public void setRightOperandType(String rightOperandType) {
        this.rightOperandType = rightOperandType;
    }

    public List<String> getRightOperand() {
        return rightOperand;
    }

    public void setRightOperand(String rightOperand) {
        // Discards any earlier values: after addRightOperand("a") and addRightOperand("b"),
        // setRightOperand("c") leaves just [c].
        this.rightOperand = new ArrayList<>();
        this.rightOperand.add(rightOperand);
    }

    public void addRightOperand(String rightOperand) {
        // Creates the list on first use, so this also works after the no-argument constructor.
        if (this.rightOperand == null) this.rightOperand = new ArrayList<>();
        this.rightOperand.add(rightOperand);
    }
}
