package com.zaldetra.truesight.api.install;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Class defines the result of executing a configuration step.
 */

public class ConfigurationStepResult {	
	
	/**
	 * List of constants that depicts the success or failure result of 
	 * the overall result.
	 */
	public static final int CONFIGURATION_RESULT_FAILED = 0;
	/**
	 * Result states are plain ints. 0 (failed) is also the state when no result is passed to a
	 * constructor.
	 */
	public static final int CONFIGURATION_RESULT_SUCCESS = 1;
	public static final int CONFIGURATION_RESULT_SUCCESS_WITH_WARNINGS = 2;
	
	
	private String mName = null;
	private String mResultMessage = null;
	private int mResultState = 0;
	
	/**
	 * Constructs new instance of ConfigurationStepResult with the given name and passes.
	 * 
	 * @param cnfgStepName the name of the configuration step.
	 * @param result the result of the configuration step
	 * @param resultMessage the message of the result of the configuration
	 */
	public ConfigurationStepResult(@NonNull String cnfgStepName, int result, @NonNull String resultMessage) {
		mName = cnfgStepName;
		mResultState = result;
		mResultMessage = resultMessage;
	}
	
	/**
	 * Constructs new instance of ConfigurationStepResult with the given name and passes.
	 * 
	 * @param cnfgStepName the name of the configuration step.
	 * @param result the result of the configuration step 
	 */
	public ConfigurationStepResult(@NonNull String cnfgStepName, int result) {
		// The message stays null, so getResultMessage returns an empty Optional.
		mName = cnfgStepName;
		mResultState = result;
	}

	/**
	 * Constructs new instance of ConfigurationStepResult with the given name and passes.
	 * 
	 * @param cnfgStepName the name of the configuration step
	 */
	public ConfigurationStepResult(@NonNull String cnfgStepName) {
		// The state stays CONFIGURATION_RESULT_FAILED and the message null until setResult or the
		// setters change them.
		mName = cnfgStepName;
	}
	
	/**
	 * Fetches the name of the configuration step.
	 * 
	 * @return name of the configuration step.
	 */
	public @NonNull String getName() {
		return mName;
	}
	
	
	/**
	 * Fetches the state of the configuration results.
	 * 
	 * @return the result state of the configuration step
	 */
	public int getResultState() {
		return mResultState;
	}
	
	/**
	 * Sets the result state of the configuration.
	 * 
	 * @param result the state of the result
	 */
	public void setResultState(int result) {
		mResultState = result;
	}
		
	/**
	 * Gets the summary message of the configuration step.
	 * 
	 * @return summary message of configuration step.
	 */
	public Optional<String> getResultMessage() {
		// Empty when neither a constructor nor a setter supplied a message.
		return Optional.ofNullable(mResultMessage);
	}
	
	/**
	 * Sets the summary message of the configuration.
	 * 
	 * @param resultMsg the summary message.
	 */
	public void setResultMessage(@NonNull String resultMsg) {
		mResultMessage = resultMsg;
	}
	
	/**
	 * Sets the step result state with the specified message.
	 * 
	 * @param resultState the state of the result
	 * @param resultMsg the summary message.
	 */
	public void setResult(int resultState, @NonNull String resultMsg) {
		// Replaces the state and the message together.
		mResultState = resultState;
		mResultMessage = resultMsg;
	}
}
