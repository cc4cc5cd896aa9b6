package com.pelviza.iomux.api;

import com.pelviza.iomux.api.exceptions.InvalidIOMuxConfigurationException;
import com.pelviza.iomux.api.exceptions.NoFreePadsException;
import com.pelviza.iomux.api.exceptions.OperationFailedException;
import com.pelviza.iomux.api.exceptions.ResolveDesignException;
import com.pelviza.iomux.api.exceptions.UserAbortedOperationException;
import com.pelviza.iomux.api.listeners.IDesignResolverListener;
import com.pelviza.iomux.api.models.stm.GPIOConfiguration;
import com.pelviza.iomux.api.models.stm.GPIOSettingMode;
import com.pelviza.iomux.api.models.stm.GPIOSettingPuPd;
import com.pelviza.iomux.api.models.stm.GPIOSettingSpeed;
import com.pelviza.iomux.api.models.stm.GPIOTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Model representing an IOMUX pad.
 * <p>
 * Defines all the information about an IOMUX pad and its current IOMUX
 * configuration.
 *
 */
public class IOMux extends AbstractPad implements Cloneable {

	/**
	 * Placeholder in mux macros that processMuxMacro replaces with an ethernet resource index.
	 * COMP_ETHERNET is the component ID searched for that index.
	 */
	private static final String ENET_PATTERN = "%%ENET-id%%"; //$NON-NLS-1$
	private static final String COMP_ETHERNET = "ethernet"; //$NON-NLS-1$

	private IOMuxResource associatedIOMuxResource;
	/**
	 * A non-null GPIO template switches setValue and getValue into GPIO mode. In that mode the
	 * value is kept in gpioValue and rebuilt from its mode, pull and speed parts.
	 */
	private GPIOTemplate gpioTemplate;
	private String gpioValue;

	/**
	 * Class constructor. Instantiates a new {@code IOMux} object with the given
	 * parameters.
	 *
	 * @param id The ID of the IOmux pad.
	 * @param name The name of the IOmux pad.
	 * @param ownerComponent The component the IOmux pad belongs to.
	 *
	 * @see Component
	 */
	IOMux(String id, String name, Component ownerComponent) {
		super(id, name, ownerComponent);
	}

	/**
	 * Returns the default value of the current IOmux pad.
	 *
	 * @return The default value of the IOmux pad.
	 *
	 * @see #hasAssociatedIOMuxResource()
	 * @see IOMuxConfiguration#getDefaultValue()
	 *
	 */
	public String getDefaultValue() {
		if (!hasAssociatedIOMuxResource())
			return null;

		return associatedIOMuxResource.getDefaultValue();
	}
	/**
	 * Make current IOMux locked with regards to the solution selection,
	 * and not allow it to be changed. It can't be written in any way,
	 * including the {@link #setIOMuxConfiguration} method.
	 * @param lock True for lock, false for unlock
	 */
	public void setLocked(boolean lock) {
		locked = lock;
	}

	/**
	 * @return Whether current IOMux is locked with regards to its configuration,
	 * and not allow it to be changed.
	 * @see #setLocked
	 */
	public boolean isLocked() {
		return locked;
	}


	/**
	 * Sets the associated IOmux resource for the current IOmux.
	 *
	 * @param associatedIOMuxResource The associated IOmux resource.
	 *
	 * @see #getAssociatedIOMuxResource()
	 * @see #hasAssociatedIOMuxResource()
	 *
	 */
	void setAssociatedIOMuxResource(IOMuxResource associatedIOMuxResource) {
		this.associatedIOMuxResource = associatedIOMuxResource;
	}

	/**
	 * Returns the associated IOmux resource of the current IOmux.
	 *
	 * @return The associated IOmux resource of the IOmux pad.
	 *
	 * @see #setAssociatedIOMuxResource(IOMuxResource)
	 * @see #hasAssociatedIOMuxResource()
	 *
	 */
	IOMuxResource getAssociatedIOMuxResource() {
		return associatedIOMuxResource;
	}

	/**
	 * Sets the associated GPIO template for the current IOmux.
	 *
	 * @param template {@link GPIOTemplate} associated to the IOmux pad.
	 *
	 * @see GPIOTemplate
	 * @see #getGPIOTemplate()
	 *
	 */
	void setGPIOTemplate(GPIOTemplate template) {
		this.gpioTemplate = template;
	}

	/**
	 * Returns the associated GPIO template of the current IOmux.
	 *
	 * @return The {@link GPIOTemplate} associated to the IOmux pad.
	 *
	 * @see GPIOTemplate
	 * @see #setGPIOTemplate(GPIOTemplate)
	 *
	 */
	public GPIOTemplate getGPIOTemplate() {
		return this.gpioTemplate;
	}

	/**
	 * Returns whether this IOmux has an associated IOmux resource.
	 *
	 * @return {@code true} if this IOmux has an associated IOmux
	 * resource, {@code false} otherwise.
	 *
	 * @see #setAssociatedIOMuxResource(IOMuxResource)
	 * @see #getAssociatedIOMuxResource()
	 *
	 */
	boolean hasAssociatedIOMuxResource() {
		if (associatedIOMuxResource != null)
			return true;

		return false;
	}

	/**
	 * Sets the current configuration of this IOmux pad without resolving the
	 * design. Nothing is done if the given configuration is {@code null} or if
	 * the associated IOmux resource has no configuration with the same IOmux ID.
	 *
	 * @param iomuxConfiguration The IOmux configuration to set.
	 *
	 * @see IOMuxConfiguration
	 * @see IOMuxResource#getIOMuxConfiguration(String)
	 * @see #getIOMuxConfiguration()
	 *
	 */
	void setIOMuxConfigurationWithoutResolve(IOMuxConfiguration iomuxConfiguration) {
		if (iomuxConfiguration == null)
			return;

		// Requires an associated resource. Unlike the public setter, nothing here checks for one.
		// The lookup only confirms the ID exists (case-insensitive); the argument itself is what
		// gets stored.
		IOMuxConfiguration config = associatedIOMuxResource.getIOMuxConfiguration(iomuxConfiguration.getIOMuxID());
		if (config == null)
			return;

		associatedIOMuxResource.setIOMuxConfiguration(iomuxConfiguration);
	}

	/**
	 * Sets the current configuration of this IOmux pad. The given configuration
	 * must be one of the configurations returned by the
	 * {@link #getPossibleIOMuxConfigurations()} method. After the assignment,
	 * the owner component resource and IOmux template are locked to avoid wrong
	 * assignments when trying to set all the IOmux pads.
	 * <p>
	 * If the connected design changes, this method will try to solve the design
	 * in order to match it. The solving process can be monitored using a listener
	 * implementing the {@link IDesignResolverListener} interface.
	 * <p>
	 * If the design cannot be solved, the previous design solution is restored.
	 *
	 * @param iomuxConfiguration The IOmux configuration to set.
	 * @param designResolverListener The listener to monitor and control the
	 * 		design resolver execution.
	 * @throws InvalidIOMuxConfigurationException if the given IOMUX
	 *		configuration is not valid.
	 * @throws NoFreePadsException if there are no free pads to use.
	 * @throws NullPointerException if {@code iomuxConfiguration} is
	 * 		{@code null} or if {@code designResolverListener} is {@code null}.
	 * @throws OperationFailedException if the current IOMUX configuration is
	 *		locked, the selected pad is locked by other component or the current
	 *		IOMUX does not have an associated resource.
	 * @throws ResolveDesignException if the design solving process was not
	 * 		successful.
	 * @throws UserAbortedOperationException if the design resolving is aborted
	 * 		by the user.
	 * @see IOMuxConfiguration
	 * @see IDesignResolverListener
	 * @see IOMuxResource#getIOMuxConfiguration(String)
	 * @see #getIOMuxConfiguration()
	 *
	 */
	public void setIOMuxConfiguration(IOMuxConfiguration iomuxConfiguration,
			IDesignResolverListener designResolverListener)
			throws ResolveDesignException, InvalidIOMuxConfigurationException, OperationFailedException,
			UserAbortedOperationException, NoFreePadsException {
		if (iomuxConfiguration == null)
			throw new NullPointerException("IOmux configuration cannot be null"); //$NON-NLS-1$
		if (designResolverListener == null)
			throw new NullPointerException("Design resolver listener to add cannot be null."); //$NON-NLS-1$

		// The equality check comes before the resource and lock checks. Re-setting the
		// configuration that is already selected therefore returns silently, even when this IOmux
		// is locked.
		IOMuxConfiguration currentConfig = getIOMuxConfiguration();

		// Same configuration already set
		if (iomuxConfiguration.equals(currentConfig))
			return;

		// No resource attached to IOMUX
		if (!hasAssociatedIOMuxResource())
			throw new OperationFailedException("IOmux '"
					+ this.id + "' does not have an associated IOmux resource.");

		// Current IOMUX is locked
		if (locked)
			throw new OperationFailedException("Current IOmux configuration is locked.");

		// Check if IOMux configuration can be set in the IOMux pad
		List<IOMuxConfiguration> configs = getPossibleIOMuxConfigurations();
		// A null list means there is no resource or no configurations. contains() relies on
		// IOMuxConfiguration.equals, which ignores the pad index.
		if (configs == null || !configs.contains(iomuxConfiguration))
			throw new InvalidIOMuxConfigurationException("Invalid IOmux configuration: " + //$NON-NLS-1$
					iomuxConfiguration, iomuxConfiguration);


		// Check that the new pad that is going to be assigned is not currently locked by another component
		DesignSolution solution = new DesignSolution(ownerComponent.getDesign());
		// Built from the design before anything is changed, so a pad already held by a locked
		// solution is rejected up front.
		List<String> lockedPads = solution.getLockedPads();
		if (lockedPads.contains(iomuxConfiguration.getPad())) {
			throw new OperationFailedException("The selected pad is locked by other component.");
		}

		// Keep the current solution to restore it if the design cannot be resolved
		DesignSolution oldDesignSolution = new DesignSolution(ownerComponent.getDesign());


		// First set the IOMUX configuration without triggering the design solver
		setIOMuxConfigurationWithoutResolve(iomuxConfiguration);

		// lock the resource
		ownerComponent.setResourceLocked(true);
		// This method never clears the resource and template locks; only this.locked is reset in
		// the finally block.
		ownerComponent.setIOMuxTemplateLocked(true);
		// Keeps this pad fixed while the resolver rearranges the rest of the design around the new
		// configuration.
		this.locked = true;
		// Resolve the design with the modified component
		try {
			// A false result is turned into ResolveDesignException so it follows the same restore
			// path as a thrown failure.
			if (!ownerComponent.getDesign().getDesignResolver().resolveModifyComponent(ownerComponent,
					designResolverListener)) {
				throw new ResolveDesignException("No valid design solution found for the IOmux pad modification"); //$NON-NLS-1$
			}
		} catch (ResolveDesignException | UserAbortedOperationException | NoFreePadsException e) {
			// undo the operation
			ownerComponent.getDesign().applyDesignSolution(oldDesignSolution);
			// rethrow the exceptions
			throw e;
		} finally {
			// Runs for every outcome. Only the three caught exception types restore
			// oldDesignSolution; any other exception propagates with the new configuration still
			// applied.
			this.locked = false;
		}
	}

	/**
	 * Returns the pad of the current selected IOmux configuration.
	 *
	 * @return The selected IOmux configuration.
	 *
	 * @see #getIOMuxConfiguration()
	 *
	 */
	@Override
	public String getPad() {
		if (!hasAssociatedIOMuxResource())
			return null;

		return associatedIOMuxResource.getPad();
	}

	/**
	 * Returns the mux macro of the current selected IOmux configuration.
	 *
	 * @return The mux macro of the selected IOmux configuration.
	 *
	 * @see #getIOMuxConfiguration()
	 *
	 */
	public String getMuxMacro() {
		if (!hasAssociatedIOMuxResource())
			return null;

		// On the cc8x family the "__" separator is collapsed here, so this result cannot be split
		// into processor pad and function. Use getProcessorPad or getIOMuxFunction for that.
		return processMuxMacro(associatedIOMuxResource.getMuxMacro(ownerComponent.getDesign()));
	}

	/**
	 * Returns the processor pad of the current selected IOmux configuration. If there are no
	 * configurations returns null.
	 *
	 * @return The processor pad corresponding to the selected IOmux configuration or
	 * {@code null} if there is not a selected IOmux configuration.
	 * @see IOMuxConfiguration#getProcessorPad()
	 *
	 */
	public String getProcessorPad() {
		if (!hasAssociatedIOMuxResource()
				|| associatedIOMuxResource.getSelectedIOMuxConfiguration() == null)
			return null;

		// Passing the design applies the platform prefix rewrite. processMuxMacro is not applied,
		// so the separator is not collapsed here.
		return associatedIOMuxResource.getSelectedIOMuxConfiguration().getProcessorPad(ownerComponent.getDesign());
	}

	/**
	 * Returns the mux function of the current selected IOmux configuration. The
	 * IOmux function is the IOmux pad name described in the selected IOmux
	 * configuration's mux macro. If there are no configurations returns null.
	 *
	 * @return The IOmux function corresponding to the selected IOmux
	 * configuration or {@code null} if there is a not selected IOmux
	 * configuration.
	 *
	 * @see IOMuxConfiguration#getIOMuxFunction()
	 *
	 */
	public String getIOMuxFunction() {
		if (!hasAssociatedIOMuxResource()
				|| associatedIOMuxResource.getSelectedIOMuxConfiguration() == null)
			return null;

		// The function is split off the stored macro before processMuxMacro runs. For example,
		// "A__B" gives "B", and only then are further "__" collapsed or %%ENET-id%% replaced.
		return processMuxMacro(associatedIOMuxResource.getSelectedIOMuxConfiguration().getIOMuxFunction());
	}

	/**
	 * Returns the IOmux configuration currently selected.
	 *
	 * @return The current IOmux configuration.
	 *
	 * @see IOMuxConfiguration
	 * @see IOMuxResource#getSelectedIOMuxConfiguration()
	 *
	 */
	public IOMuxConfiguration getIOMuxConfiguration() {
		if (!hasAssociatedIOMuxResource())
			return null;

		return associatedIOMuxResource.getSelectedIOMuxConfiguration();
	}

	/**
	 * Returns the list of possible IOmux configurations for this IOmux pad.
	 *
	 * @return The list of possible IOmux configurations for this IOmux pad, or
	 * {@code null} if there are no IOMux configurations for this pad.
	 *
	 * @see IOMuxConfiguration
	 * @see IOMuxResource#getIOMuxConfigurations()
	 * @see #getIOMuxConfiguration()
	 *
	 */
	public List<IOMuxConfiguration> getPossibleIOMuxConfigurations() {
		List<IOMuxConfiguration> configs = null;
		if (hasAssociatedIOMuxResource() && associatedIOMuxResource.hasIOMuxConfigurations()) {
			// Returns a new filtered list, so editing it does not touch the resource. It is empty
			// when nothing is compatible, and null only when there is no resource or no
			// configurations.
			configs = associatedIOMuxResource.getIOMuxConfigurations().stream()
					.filter(c -> ownerComponent.getDesign().getCompatibilityManager().isIOMuxConfigurationCompatible(
							c, this, getAssociatedIOMuxResource().getOwnerIOMuxTemplate()))
					.collect(Collectors.toList());
		}
		return configs;
	}

	/**
	 * Sets the value for the current IOmux pad. The given value will always be taken as a string.
	 * If the pad has a GPIO template, the value is stored as GPIO value.
	 *
	 * @param value The value of this IOmux pad.
	 *
	 * @see #getValue()
	 * @see #getDefaultValue()
	 *
	 */
	public void setValue(String value) {
		if(value==null) throw new NullPointerException("Value cannot be null.");
		// Without a resource the value still lands in gpioValue, but getValue returns null in that
		// case.
		if (hasAssociatedIOMuxResource() && gpioTemplate == null)
			associatedIOMuxResource.setValue(value);
		else
			gpioValue = value;
	}

	/**
	 * Returns the value of this IOmux pad.
	 *
	 * @return The value of this IOmux pad.
	 *
	 * @see #setValue(String)
	 *
	 */
	public String getValue() {
		if (!hasAssociatedIOMuxResource())
			return null;

		if (gpioTemplate == null)
			return associatedIOMuxResource.getValue();

		GPIOConfiguration parsedConfiguration;

		// gpioValue is only used when it starts with the prefix of the resource value. If the
		// resource value is "X-Y", a gpioValue of "X-Z" is used and "W-Z" is ignored.
		if (gpioValue != null && gpioValue.startsWith(this.getValuePrefix(associatedIOMuxResource.getValue())))
			parsedConfiguration = GPIOConfiguration.parseConfiguration(gpioValue);
		else
			parsedConfiguration = GPIOConfiguration.parseConfiguration(associatedIOMuxResource.getValue());

		// A value with no alternative function is returned unchanged, without adding defaults.
		if (parsedConfiguration.getAlternativeFunction() == null)
			return associatedIOMuxResource.getValue();

		// Each of mode, pull and speed is filled only when the template lists options for it. The
		// order is the parsed value, then the template default, then the first enum entry.
		GPIOSettingMode mode = null;
		if (gpioTemplate.getModes() != null && !gpioTemplate.getModes().isEmpty()) {
			if (parsedConfiguration.getMode() != null)
				mode = parsedConfiguration.getMode();
			else if (gpioTemplate != null && gpioTemplate.getDefaultMode() != null)
				mode = gpioTemplate.getDefaultMode();
			else
				mode = GPIOSettingMode.get(0);
		}

		GPIOSettingPuPd pupd = null;
		if (gpioTemplate.getPullUpPullDowns() != null && !gpioTemplate.getPullUpPullDowns().isEmpty()) {
			if (parsedConfiguration.getPullUpPullDown() != null)
				pupd = parsedConfiguration.getPullUpPullDown();
			else if (gpioTemplate != null && gpioTemplate.getDefaultPuPd() != null)
				pupd = gpioTemplate.getDefaultPuPd();
			else
				pupd = GPIOSettingPuPd.get(0);
		}

		GPIOSettingSpeed speed = null;
		if (gpioTemplate.getSpeeds() != null && !gpioTemplate.getSpeeds().isEmpty()) {
			if (parsedConfiguration.getSpeed() != null)
				speed = parsedConfiguration.getSpeed();
			else if (gpioTemplate != null && gpioTemplate.getDefaultSpeed() != null)
				speed = gpioTemplate.getDefaultSpeed();
			else
				speed = GPIOSettingSpeed.get(0);
		}

		// Settings the template lists no options for stay null here.
		GPIOConfiguration fullConfiguration = new GPIOConfiguration(parsedConfiguration.getAlternativeFunction(), mode, pupd, speed);
		String gpioConfiguration = fullConfiguration.getConfigurationString();
		return gpioConfiguration;
	}

	/**
	 * Text before the first "-", or the whole string when there is none. For example, "AF1-PU"
	 * gives "AF1".
	 */
	private String getValuePrefix(String value) {
		int endPrefix = value.indexOf("-");
		return endPrefix == -1 ? value : value.substring(0, endPrefix);
	}

	/**
	 * Clones this IOmux for the given owner component. The associated IOmux
	 * resource is not cloned; dependences are cloned for the new owner.
	 */
	IOMux clone(Component cloneOwnerComponent) throws CloneNotSupportedException {
		// A shallow copy: the GPIO template and gpioValue are shared with the original.
		IOMux clonedIOMux = (IOMux) super.clone();
		clonedIOMux.setOwnerComponent(cloneOwnerComponent);
		//associatedIOMuxResource not cloned
		clonedIOMux.setAssociatedIOMuxResource(null);
		if (this.hasDependences()) {
			// Dependences are cloned so they refer to the new owner and to the cloned IOmux, not
			// to the original.
			List<Dependence> clonedDependences = new ArrayList<>();
			for (Dependence dependence: dependences)
				clonedDependences.add(dependence.clone(cloneOwnerComponent, clonedIOMux));
			clonedIOMux.setDependences(clonedDependences);
		}
		return clonedIOMux;
	}

	private String processMuxMacro(String muxMacro) {
		if (muxMacro == null) {
			return muxMacro;
		}

		String currentPlatform = ownerComponent.getDesign().getPlatform().getId();
		if (currentPlatform.equalsIgnoreCase("cc8x") || currentPlatform.equalsIgnoreCase("cc8mn")
				|| currentPlatform.equalsIgnoreCase("cc8mm")) {
			// Only on cc8x, cc8mn and cc8mm (case-insensitive). For example, "A__B" becomes "A_B".
			muxMacro = muxMacro.replace("__", "_");
		}

		// Resolve %%ENET-id%% pattern:
		// - If there are no ethernet components, take the default index of the owner's resource
		// - If there is more than one ethernet component, take the default index of the owner's resource
		// - Otherwise, take the index of the ethernet component resource
		if (muxMacro.contains(ENET_PATTERN)) {
			List<Component> ethtComponents = ownerComponent.getDesign().getComponentsByID(COMP_ETHERNET);
			String replacement = "";
			if (ethtComponents != null) {
				replacement = ethtComponents.size() > 1 ?
						String.valueOf(ownerComponent.getAssociatedResource().getDefaultIndex()) :
						String.valueOf(ethtComponents.get(0).getAssociatedResource().getIndex()) ;
			} else {
				replacement = String.valueOf(ownerComponent.getAssociatedResource().getDefaultIndex());
			}
			muxMacro = muxMacro.replace(ENET_PATTERN, replacement);
		}

		return muxMacro;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Uses the same fields as equals: the AbstractPad fields plus the resource. The GPIO
		// template and gpioValue are left out of both.
		int result = super.hashCode();
		result = prime * result
				+ ((associatedIOMuxResource == null) ? 0 : associatedIOMuxResource.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof IOMux)) {
			return false;
		}
		IOMux other = (IOMux) obj;
		if (associatedIOMuxResource == null) {
			if (other.associatedIOMuxResource != null) {
				return false;
			}
		} else if (!associatedIOMuxResource.equals(other.associatedIOMuxResource)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// getValue may parse and rebuild a GPIO configuration, so this is not a plain field dump.
		return this.id + " - Pad: " + getPad() + " - Value: " + getValue() +
				" - MUX Macro: " + getMuxMacro() + " - Default Value: " + getDefaultValue();
	}
}
