/*
 * Turns a binary criteria tree into calls on a TSEventQueryCtx, walking it in order so each inner
 * node becomes a bracketed group and each leaf becomes one field clause. inorderTraverse drives
 * the walk and asks isLeaf which kind each node is. Inner nodes are checked by
 * isExpressionNodeValid and leaves by validateLeaf, and both throw an Exception carrying a message
 * code instead of passing bad input on. Leaf clauses use the case-insensitive query methods when
 * the slot map given to setSlotInfo marks the identifier as a string, so that map must be set
 * before the walk for typed slots to be recognised.
 */
package com.zaldetra.truesight.common.services.util;

import com.zaldetra.sas.domain.topology.expression.ExpressionElt;
import com.zaldetra.sas.domain.topology.expression.ExpressionOperator;
import com.zaldetra.sas.domain.topology.expression.ExpressionVariableOperand;
import com.zaldetra.sas.domain.ws.ci.Expression;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttribute;
import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks an Expression tree and adds matching clauses to a TSEventQueryCtx. The instance keeps
 * state across a walk: once the OR flag is set, nothing in this class clears it.
 */
public class BinaryTreeExpConvertToTSEvtQueryCtx  {

  private static Logger LOGGER = LoggerFactory.getLogger(BinaryTreeExpConvertToTSEvtQueryCtx.class);
  /**
   * Stored by both constructors; inorderTraverse walks the expression passed to it as an argument,
   * not this field.
   */
  private Expression criteria;
  private boolean containsOR = false;


  /**
   * Names that containsInCache recognises, compared ignoring case.
   */
  private enum inCache {
    CI_ID,
    NAME,
    URI,
    TOKEN_ID;
  }

  /**
   * When true, inorderTraverse re-reads a leaf's identifier, operator and value from the node and
   * logs them at debug level; the one-argument constructor sets it to true.
   */
  private boolean validate =false;

  /**
   * Passed to String.split, which treats it as a regular expression; a comma has no special
   * meaning there, so it splits on literal commas.
   */
  private final String COMMA_SEP = ",";

  private List<ExpressionElt> inCacheExpressionList =
      new LinkedList<ExpressionElt>();

  /**
   * Maps a slot identifier to its TSEventClassAttribute; it starts empty, so until setSlotInfo is
   * called no identifier is found in it and only CLASS counts as a string slot.
   */
  private Map<String, Object> _slotsInfo = new HashMap<String, Object>();

  public BinaryTreeExpConvertToTSEvtQueryCtx(Expression criteria) {
    super();
    this.criteria = criteria;
    this.validate = true;
  }


  /**
   * Keeps the given map itself rather than a copy of its entries, so later lookups in
   * inorderTraverse see whatever that map holds at the time of the walk.
   */
  public void setSlotInfo(Map<String, Object> slotsInfo) {
    this._slotsInfo = slotsInfo;
  }


  public BinaryTreeExpConvertToTSEvtQueryCtx(Expression criteria, boolean validate) {
    super();
    this.criteria = criteria;
    this.validate = validate;
  }

  /**
   * Emits clauses into tsEvtQryCtx depth first, left subtree before right, and throws an Exception
   * with a message code on a null root, a node mixing group and leaf fields, a malformed group or
   * a leaf whose operator names no known type. For (a EQUALS 1) OR (b EQUALS 2) the calls are
   * openBracket, the clause for a, should, the clause for b, closeBracket.
   */
  public void inorderTraverse(TSEventQueryCtx tsEvtQryCtx, Expression criteria) throws Exception {

    boolean isValid = false;
    boolean errorFlag = false;

    if (criteria != null) {
      // isLeaf throws if the node has both group and leaf fields, so past here it is one or the
      // other; a node with none of them is taken as a group and then rejected by
      // isExpressionNodeValid.
      if (!isLeaf(criteria)) {
        String groupingOperator = criteria.getGroupingOperator();
        StringBuffer error = new StringBuffer();

        // isExpressionNodeValid throws instead of returning false. It is also where an OR node
        // sets containsOR.
        isValid = isExpressionNodeValid(error, criteria);
        if (!isValid) {
          LOGGER.error(error.toString());
        } else {
          if (LOGGER.isDebugEnabled())
            LOGGER.debug(" inorderTraverse : (");
          ExpressionOperator eltOpen = new ExpressionOperator();
          eltOpen.setOperatorType(ExpressionOperator.ExpressionOperatorType.OPEN_BRACKET);

          // The bracket is opened before the left subtree and closed after the right one, so both
          // children's clauses and the joining should or must land inside one group.
          tsEvtQryCtx.openBracket();

          inorderTraverse(tsEvtQryCtx, criteria.getLeftExpression());

          ExpressionOperator operator =
              new ExpressionOperator(convertToOperatorType(groupingOperator));
          // This depends on this node's own operator: OR gets should(), AND gets must().
          if(groupingOperator.equalsIgnoreCase("OR")){
            tsEvtQryCtx.should();
          }else{
            tsEvtQryCtx.must();
          }
          if (LOGGER.isDebugEnabled())
            LOGGER.debug(" inorderTraverse : " + groupingOperator);
          inorderTraverse(tsEvtQryCtx, criteria.getRightExpression());
          tsEvtQryCtx.closeBracket();

          ExpressionOperator eltClose = new ExpressionOperator();
          eltClose.setOperatorType(ExpressionOperator.ExpressionOperatorType.CLOSE_BRACKET);
          if (LOGGER.isDebugEnabled())
            LOGGER.debug(" inorderTraverse : )");
        }
      } else {
        StringBuffer error = new StringBuffer();
        String identifier = criteria.getIdentifier();
        String operator = criteria.getOperator();
        String value = criteria.getValue();

        // validateLeaf throws when the identifier or operator is null or empty and otherwise
        // returns false, so every leaf reaching the next line is built into a clause.
        errorFlag = validateLeaf(error, identifier, operator, value);

        if (!errorFlag) {

          if (this.validate == true) {
            identifier = criteria.getIdentifier();
            operator = criteria.getOperator();
            value = criteria.getValue();

            if (LOGGER.isDebugEnabled())
              LOGGER
                  .debug("After validate using cache identifier " + identifier + " op " + operator
                      + " val " + value);
          }
          ExpressionVariableOperand variableOperand = new ExpressionVariableOperand(identifier);

          ExpressionOperator.ExpressionOperatorType opreratorType =
              convertToOperatorType(operator);
          ExpressionOperator operatorExpression = null;

          // convertToOperatorType returns null for operator text that names no
          // ExpressionOperatorType, and that is rejected here with the same code as a missing
          // operator.
          if (opreratorType == null) {
            String errorStr = "Operator is empty";
            LOGGER.error(errorStr);
            throw new Exception("BPPM-RWS40001E");
          } else {
            operatorExpression = new ExpressionOperator(opreratorType);
          }

          // A missing value becomes empty text from here on, so the list operators below get a
          // single empty entry and the other operators compare against the empty string.
          if (value == null) {
            value = "";
          }

          // The slot map decides case handling: an attribute whose data type equals STRING
          // ignoring case routes the clause to the IgnoreCase variant of each query method.
          TSEventClassAttribute attrib = (TSEventClassAttribute) _slotsInfo.get(identifier);
          boolean isStringDataType = false;
          if (attrib != null) {
            isStringDataType = attrib.getDataType().equalsIgnoreCase(IEventWSConstants.DATATYPE_STRING);
          }
          
          // An identifier of CLASS in any case with no attribute in the slot map is still treated
          // as a string slot.
          if (attrib == null && identifier.equalsIgnoreCase(IEventWSConstants.STR_CLASS)) {
            isStringDataType = true;
          }

          // Each branch compares the operator's string form with a type's string form; an operator
          // type with no branch below adds no clause, and only the debug line at the end runs.
          if (operatorExpression.toString().equals(
           ExpressionOperator.ExpressionOperatorType.SUPERCLASS_OF.toString())) {
            // The hierarchy operators ignore the leaf's identifier and query the className field
            // with the classes returned for the trimmed value; when the lookup returns null no
            // clause is added.
            List<String> parentClasses = Events.getInstance().getParentEventClasses(value.trim());

            if (parentClasses != null) {
              tsEvtQryCtx.shouldStrList("className", parentClasses);
            }

          } else if (operatorExpression.toString().equals(
            ExpressionOperator.ExpressionOperatorType.SUBCLASS_OF.toString())) {

            List<String> childClasses = Events.getInstance().getChildEventClasses(value.trim());
            if (childClasses != null) {
              tsEvtQryCtx.shouldStrList("className", childClasses);
            }

          } else if ((operatorExpression.toString().equals(
            ExpressionOperator.ExpressionOperatorType.WITHIN.toString()))
            || (operatorExpression.toString().equals(
              ExpressionOperator.ExpressionOperatorType.OUTSIDE.toString()))
            || (operatorExpression.toString().equals(
              ExpressionOperator.ExpressionOperatorType.CONTAINS_ONE_OF.toString()))) {

            if (LOGGER.isDebugEnabled())
              LOGGER.debug("This operator needs a list. Operator is " + operator + " value is "
                  + value);
            // WITHIN, CONTAINS_ONE_OF and OUTSIDE share one list-valued clause; OUTSIDE is the
            // same clause preceded by not().
            List<String> listValues = new ArrayList<String>();

            if (operatorExpression.toString().equals(
              ExpressionOperator.ExpressionOperatorType.OUTSIDE.toString())) {
              tsEvtQryCtx.not();
            }

            // Values are split on commas without trimming: "a, b" gives ["a", " b"], ",a" gives
            // ["", "a"], and split drops trailing empty entries, so "a,b," gives ["a", "b"].
            if (value.isEmpty() == false) {
              if (value.contains(COMMA_SEP)) {
                String[] arrayOfValues = value.split(COMMA_SEP);

                for (int i = 0; i < arrayOfValues.length; i++) {
                  listValues.add(arrayOfValues[i]);
                }
              } else {
                listValues.add(value);
              }
            } else {
              // An empty value still yields a one-element list holding the empty string, so this
              // branch adds a clause even then.
              listValues.add("");
            }
            if (!isStringDataType) {
              tsEvtQryCtx.shouldStrList(identifier, listValues);
            } else {
              tsEvtQryCtx.shouldStrListIgnoreCase(identifier, listValues);
            }
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.EQUALS.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.must(identifier, value);
            } else {
              tsEvtQryCtx.mustIgnoreCase(identifier, value);
            }            
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.NOT_EQUALS.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.mustNot(identifier, value);
            } else {
              tsEvtQryCtx.mustNotIgnoreCase(identifier, value);
            }           
          }
          else if(operatorExpression.toString().equals(
              ExpressionOperator.ExpressionOperatorType.HASSUBSTRING.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.containsStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.containsStrQueryIgnoreCase(identifier, value);
            }         
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.CONTAINS.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.containsStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.containsStrQueryIgnoreCase(identifier, value);
            }           
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.CONTAINS_ALL.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.containsStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.containsStrQueryIgnoreCase(identifier, value);
            }
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.HAS_PREFIX.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.prefixStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.prefixStrQueryIgnoreCase(identifier, value);
            }            
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.STARTS_WITH.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.prefixStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.prefixStrQueryIgnoreCase(identifier, value);
            }           
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.HAS_SUFFIX.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.postfixStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.postfixStrQueryIgnoreCase(identifier, value);
            }            
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.ENDS_WITH.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.postfixStrQuery(identifier, value);
            } else {
              tsEvtQryCtx.postfixStrQueryIgnoreCase(identifier, value);
            }            
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.GREATER_OR_EQUALS.toString())){
            // The range comparisons pass the value as text and ignore the slot's data type, so
            // they have no IgnoreCase variant.
            tsEvtQryCtx.greaterThanOrEq(identifier, value);
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.GREATER_THAN.toString())){
            tsEvtQryCtx.greaterThan(identifier, value); 
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.SMALLER_OR_EQUALS.toString())){
            tsEvtQryCtx.lessThanOrEq(identifier, value);
          }
          else if(operatorExpression.toString().equals(
                  ExpressionOperator.ExpressionOperatorType.SMALLER_THAN.toString())){
            tsEvtQryCtx.lessThan(identifier, value);
          }
          else if(operatorExpression.toString().equals(
            ExpressionOperator.ExpressionOperatorType.MATCHES.toString())){
            if (!isStringDataType) {
              tsEvtQryCtx.matches(identifier, value);
            } else {
              tsEvtQryCtx.matchesIgnoreCase(identifier, value);
            }            
          }
          if (LOGGER.isDebugEnabled())
            LOGGER.debug(" inorderTraverse : " + identifier + " " + operator + " " + value);
        }
      }
    } else {
      // Because isExpressionNodeValid rejects a group with a null child before recursing, this
      // branch is reached only when the root passed in is null.
      String errorStr = "No criteria from JSON";
      LOGGER.error(errorStr);
      throw new Exception("BPPM-RWS40001E");
    }
  }

  /**
   * Returns true when any of identifier, operator or value is non-empty, and false for a node with
   * none of these fields; a node that also has a child or a non-empty grouping operator throws
   * BPPM-RWS40003E instead.
   */
  private boolean isLeaf(Expression criteria) throws Exception {
    boolean expressionElementPresent = false;
    boolean leafElementPresent = false;

    if ((criteria.getLeftExpression() != null) || (criteria.getRightExpression() != null)
        || ((criteria.getGroupingOperator() != null) && (criteria.getGroupingOperator().isEmpty() == false))) {
      expressionElementPresent = true;

    }
    if (((criteria.getIdentifier() != null) && (criteria.getIdentifier().isEmpty() == false))
        || ((criteria.getOperator() != null)) && (criteria.getOperator().isEmpty() == false)
        || ((criteria.getValue() != null)) && (criteria.getValue().isEmpty() == false)) {
      leafElementPresent = true;
    }

    if ((expressionElementPresent == true) && (leafElementPresent == true)) {
      throw new Exception("BPPM-RWS40003E");
    } else {
      return leafElementPresent;
    }
  }

  /**
   * Collects the names of the missing fields into error, logs them and throws BPPM-RWS40001E; the
   * value is not checked, so a null or empty value passes. It returns false whenever it returns at
   * all.
   */
  private boolean validateLeaf(StringBuffer error, String identifier, String operator,
      String value) throws Exception {
    boolean errorFlag = false;

    if ((identifier == null) || identifier.isEmpty()) {
      errorFlag = true;
      error.append("Identifier ");
    }

    if ((operator == null) || operator.isEmpty()) {
      errorFlag = true;
      error.append("Operator ");
    }

    if (errorFlag == true) {
      LOGGER.error("Validation e" + error.toString());
      throw new Exception("BPPM-RWS40001E");
    }

    return errorFlag;
  }

  /**
   * Checks that both children and a grouping operator are present, then that the operator is AND
   * or OR ignoring case; missing parts throw BPPM-RWS40001E and any other operator, such as "xor",
   * throws BPPM-RWS40024I.
   */
  private boolean isExpressionNodeValid(StringBuffer error, Expression criteria) throws Exception {
    boolean isValid = true;
    String groupingOperator = criteria.getGroupingOperator();

    if (criteria.getLeftExpression() == null) {
      isValid = false;
      error.append("leftExpression");

    }
    if (criteria.getRightExpression() == null) {
      isValid = false;
      error.append(" rightExpression");
    }
    if ((groupingOperator == null) || groupingOperator.isEmpty()) {
      isValid = false;
      error.append(" groupingOperator ");

    }

    if (isValid == false) {
      LOGGER.error("Invalid request. Following inputs are empty " + error.toString());
      throw new Exception("BPPM-RWS40001E");
    } else {

      if ((groupingOperator.equalsIgnoreCase("OR") == false)
          && (groupingOperator.equalsIgnoreCase("AND") == false)) {
        isValid = false;
        LOGGER.error(" Grouping operator " + groupingOperator + " not supported.");
        throw new Exception("BPPM-RWS40024I");
      }

      if (groupingOperator.equalsIgnoreCase("OR")) {
        this.setContainsOR(true);
      }

    }

    return isValid;
  }

  /**
   * Matches the text against every ExpressionOperatorType name ignoring case, so "equals" and
   * "EQUALS" both give EQUALS; returns null when neither a name nor the has_suffix check below
   * matches.
   */
  private ExpressionOperator.ExpressionOperatorType convertToOperatorType(String value) {

    for (ExpressionOperator.ExpressionOperatorType t : ExpressionOperator.ExpressionOperatorType.values()) {
      if (t.name().equalsIgnoreCase(value)) {
        return t;
      }
    }
    if (value.equalsIgnoreCase("has_suffix")) {
      return ExpressionOperator.ExpressionOperatorType.ENDS_WITH;
    }

    return null;
  }

  /**
   * Returns the matching inCache constant in its declared upper-case form, so "name" gives "NAME",
   * and the empty string when no constant matches.
   */
  private String containsInCache(String identifier) {

    for (inCache ic : inCache.values()) {
      if (ic.name().equalsIgnoreCase(identifier)) {
        return ic.name();
      }
    }

    return "";
  }

  public void setInCacheExpressionList(List<ExpressionElt> inCacheExpressionList) {
    this.inCacheExpressionList = inCacheExpressionList;
  }

  public List<ExpressionElt> getInCacheExpressionList() {
    return this.inCacheExpressionList;
  }

  /**
   * Lets a caller reset the flag between walks, since isExpressionNodeValid only ever sets it to
   * true.
   */
  public void setContainsOR(boolean containsOR) {
    this.containsOR = containsOR;
  }

  public boolean isContainsOR() {
    return containsOR;
  }


  public boolean isValidate() {
    return validate;
  }


  /**
   * Changes only whether leaf values are re-read and logged; validateLeaf and
   * isExpressionNodeValid run either way.
   */
  public void setValidate(boolean validate) {
    this.validate = validate;
  }

}
