package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.api.exceptions.InvalidComponentException;
import com.pelviza.iomux.api.exceptions.InvalidIOMuxConfigurationException;
import com.pelviza.iomux.api.exceptions.InvalidIOMuxTemplateException;
import com.pelviza.iomux.api.exceptions.InvalidResourceException;
import com.pelviza.iomux.api.exceptions.InvalidValueException;
import com.pelviza.iomux.api.exceptions.NoFreePadsException;
import com.pelviza.iomux.api.exceptions.NoFreeResourcesException;
import com.pelviza.iomux.api.exceptions.OperationFailedException;
import com.pelviza.iomux.api.exceptions.ResolveDesignException;
import com.pelviza.iomux.api.exceptions.TooManyComponentsException;
import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import org.eclipse.osgi.util.NLS;

/**
 * Enumerated Design exception class.
 * 
 */
public enum DesignException {
	
	/**
	 * Each constant pairs an API exception class with the localization keys of its error dialog.
	 * fromClass matches the class exactly, so a subclass of a listed exception resolves to
	 * UNKNOWN.
	 */
	INVALID_COMPONENT_EXCEPTION(InvalidComponentException.class,
			"wizard.component.page_select.error.invalid_component.title",
			"wizard.component.page_select.error.invalid_component.description"),
	TOO_MANY_COMPONENTS_EXCEPTION(TooManyComponentsException.class,
			"wizard.component.page_select.error.too_many.title",
			"wizard.component.page_select.error.too_many.description"),
	NO_FREE_RESOURCES_EXCEPTION(NoFreeResourcesException.class,
			"wizard.component.page_select.error.no_resources.title",
			"wizard.component.page_select.error.no_resources.description"),
	RESOLVE_DESIGN_EXCEPTION(ResolveDesignException.class,
			"resolve_design.error.generic.title",
			"resolve_design.error.generic.description"),
	OPERATION_FAILED_EXCEPTION(OperationFailedException.class,
			"general.error.generic.title",
			"general.error.generic.description"),
	/**
	 * Both keys are null, so showExceptionError shows no dialog when the user aborts an operation.
	 */
	USER_ABORTED_OPERATION_EXCEPTION(UserAbortedOperationException.class, null, null),
	NO_FREE_PADS_EXCEPTION(NoFreePadsException.class,
			"resolve_design.error.no_pads.title",
			"resolve_design.error.no_pads.description"),
	INVALID_IOMUX_CONFIGURATION_EXCEPTION(InvalidIOMuxConfigurationException.class,
			"change_pad.error.invalidIOMux.title",
			"change_pad.error.invalidIOMux.description"),
	INVALID_IOMUX_TEMPLATE_EXCEPTION(InvalidIOMuxTemplateException.class,
			"change_template.error.invalid_template.title",
			"change_template.error.invalid_template.description"),
	INVALID_VALUE_EXCEPTION(InvalidValueException.class,
			"resolve_design.error.invalid_value.dialog.title",
			"resolve_design.error.invalid_value.dialog.description"),
	INVALID_RESOURCE_EXCEPTION(InvalidResourceException.class,
			"change_resource.error.invalid_resource.title",
			"change_resource.error.invalid_resource.description"),
	/**
	 * This is the fallback from fromClass for any unlisted class. Its own class is null, so
	 * fromClass(null) also returns it.
	 */
	UNKNOWN(null,
			"general.error.generic.title",
			"general.error.generic.description");
	
	/* Variables. */
	private Class<?> exceptionClass;
	private String errorTitle;
	private String errorDescription;
	
	/**
	 * Class constructor. Creates a new instance of {@code DesignException} 
	 * with the given parameters.
	 * 
	 * @param errorClass The class related to this {@link DesignException}.
	 * @param errorTitle The localization key of the error title.
	 * @param errorDescription The localization key of the error description.
	 */
	private DesignException(Class<?> errorClass,
			String errorTitle,
			String errorDescription) {
		this.exceptionClass = errorClass;
		this.errorTitle = errorTitle;
		this.errorDescription = errorDescription;
	}

	/**
	 * Returns the exception class related to this design exception.
	 * 
	 * @return The exception class related to this design exception. 
	 */
	public Class<?> getExceptionClass() {
		return exceptionClass;
	}

	/**
	 * Returns the localization key of the error title of this design exception.
	 * 
	 * @return The localization key of the error title of this design exception.
	 */
	public String getErrorTitle() {
		return errorTitle;
	}

	/**
	 * Returns the localization key of the error description of this design exception.
	 * 
	 * @return The localization key of the error description of this design exception.
	 */
	public String getErrorDescription() {
		return errorDescription;
	}
	
	/**
	 * Shows the design exception error with the given argument bound 
	 * into the error description.
	 * 
	 * @param argument The argument to bind into the error description of the design exception.
	 * 
	 * @see DesignException#getErrorDescription()
	 * @see NLS#bind(String, Object)
	 */
	public void showExceptionError(String argument) {
		// Constants with a missing key, such as USER_ABORTED_OPERATION_EXCEPTION, show nothing at
		// all.
		if (errorTitle == null || errorDescription == null)
			return;
		
		String description = IOMuxConfigToolAddon.getLocalizedString(errorDescription);
		// Without an argument the description is shown as localized, with any placeholder like {0}
		// left in the text.
		if (argument != null)
			description = NLS.bind(description, argument);
		IOMuxConfigToolAddon.openError(IOMuxConfigToolAddon.getLocalizedString(errorTitle), description);
	}
	
	/**
	 * Returns the {@code DesignException} related to the given exception {@code Class}.
	 * 
	 * @param exceptionClass {@code Class<?>}, The exception class 
	 * used to obtain the related {@code DesignException}.
	 * 
	 * @return The {@code DesignException} related to the given exception 
	 * {@code Class}.
	 * 
	 * @see Class
	 * @see DesignException#getExceptionClass()
	 */
	public static DesignException fromClass(Class<?> exceptionClass) {
		// Class objects are compared with ==, so only the exact class matches. The first constant
		// in declaration order wins.
		for (DesignException exception : values())
			if (exception.getExceptionClass() == exceptionClass)
				return exception;
		return UNKNOWN;
	}
}
