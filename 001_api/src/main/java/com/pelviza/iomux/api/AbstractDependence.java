package com.pelviza.iomux.api;

import com.pelviza.iomux.api.models.DependenceActionType;
import com.pelviza.iomux.api.models.DependenceConditionType;

/**
 * This class represents an abstract dependence.
 * <p>
 * Different types of dependences must extend this class.
 */
public abstract class AbstractDependence {

	/**
	 * The type of the dependence condition.
	 */
	protected DependenceConditionType conditionType;

	/**
	 * The type of the dependence action.
	 */
	protected DependenceActionType actionType;

	/**
	 * The dependent element identifier.
	 */
	protected String dependentElementID;

	/**
	 * The dependence expression.
	 */
	protected String expression;

	/**
	 * The dependence custom value.
	 */
	protected String customValue;

	/**
	 * Constructor.
	 * 
	 * @param conditionType
	 *            The type of the dependence condition.
	 * @param actionType
	 *            The type of the dependence action.
	 * @param dependentElementID
	 *            The dependent element identifier.
	 */
	AbstractDependence(DependenceConditionType conditionType,
			DependenceActionType actionType, String dependentElementID) {
		// Package-private, so only classes in this package can create dependences. The expression
		// and custom value are not taken here and stay null until their setters run.
		this.conditionType = conditionType;
		this.actionType = actionType;
		this.dependentElementID = dependentElementID;
	}

	/**
	 * Returns the condition type of the dependence.
	 * 
	 * @return The condition type of the dependence.
	 * 
	 * @see DependenceConditionType
	 */
	public DependenceConditionType getConditionType() {
		return conditionType;
	}

	/**
	 * Returns the action type of the dependence.
	 * 
	 * @return The action type of the dependence.
	 * 
	 * @see DependenceActionType
	 */
	public DependenceActionType getActionType() {
		return actionType;
	}

	/**
	 * Returns the dependent element identifier.
	 * 
	 * @return The dependent element identifier.
	 */
	public String getDependentElementID() {
		return dependentElementID;
	}

	/**
	 * Defines the dependence expression.
	 * 
	 * @param expression
	 *            Dependence expression.
	 */
	void setExpression(String expression) {
		// Package-private. The expression is set after construction, so a dependence can exist
		// with a null expression.
		this.expression = expression;
	}

	/**
	 * Returns the dependence expression.
	 * 
	 * @return The dependence expression.
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Defines the dependence custom value.
	 * 
	 * @param customValue
	 *            Dependence custom value.
	 */
	void setCustomValue(String customValue) {
		// Package-private like setExpression. Until it is called, getCustomValue returns null.
		this.customValue = customValue;
	}

	/**
	 * Returns the dependence custom value.
	 * 
	 * @return The dependence custom value.
	 */
	public String getCustomValue() {
		return customValue;
	}

	/**
	 * Checks whether the dependence condition is met by the target dependent
	 * element.
	 * 
	 * @return {@code true} is the dependence condition is met, {@code false}
	 *         otherwise.
	 */
	public abstract boolean matchesDependenceCondition();
}
