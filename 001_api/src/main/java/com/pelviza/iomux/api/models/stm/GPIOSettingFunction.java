/*
 * Defines the eighteen GPIO functions, each with an ID and the name that GPIOConfiguration writes
 * into and reads from configuration strings; toString also returns that name.
 */
package com.pelviza.iomux.api.models.stm;

import java.util.HashMap;

/**
 * The available GPIO functions of OpenST32MP1.
 *
 */
public enum GPIOSettingFunction {
	AF0(0, "AF0"),
	AF1(1, "AF1"),
	AF2(2, "AF2"),
	AF3(3, "AF3"),
	AF4(4, "AF4"),
	AF5(5, "AF5"),
	AF6(6, "AF6"),
	AF7(7, "AF7"),
	AF8(8, "AF8"),
	AF9(9, "AF9"),
	AF10(10, "AF10"),
	AF11(11, "AF11"),
	AF12(12, "AF12"),
	AF13(13, "AF13"),
	AF14(14, "AF14"),
	AF15(15, "AF15"),
	ANALOG(16, "ANALOG"),
	GPIO(17, "GPIO"); 
	
	private int id;
	private String name;
	
	private static HashMap<String, GPIOSettingFunction> lookupTable = new HashMap<>();
    static
    {
        for(GPIOSettingFunction gpioSettingFunction : GPIOSettingFunction.values()) {
        	lookupTable.put(gpioSettingFunction.getName(), gpioSettingFunction);
        }
    }
	
	private GPIOSettingFunction(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Looks up the static table filled from values(); the match is case-sensitive, so "af1" or any
	 * unlisted name gives null.
	 */
	public static GPIOSettingFunction get(String name) {
		return lookupTable.get(name);
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
