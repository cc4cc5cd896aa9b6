package com.pelviza.iomux.api.listeners;

import com.pelviza.iomux.api.Component;
import com.pelviza.iomux.api.ComponentSetting;
import com.pelviza.iomux.api.Design;
import com.pelviza.iomux.api.models.SettingModification;

import java.util.List;
import java.util.Map;

/**
 * If this listener is registered to the design solve process then user interaction is required when 
 * certain changes to the design are needed.
 * 
 */
public interface InvalidDesignSolverListener {

    /**
     * Callback method which will trigger when 
     * the given design is inconsistent and there exists a solution.<br> 
     * <b>However</b>, this inconsistency can be solved in different ways, and the user is required 
     * to choose one alternative.
     * 
     * @return true If the changes are accepted, false if it should not be solved and remain invalid.
     * 
     */
    public boolean shouldSolveInvalidDesign(Design baseDesign, List<Component> requiredComponents, Map<ComponentSetting, SettingModification> invalidSettingModifications);
}
