/*
 * Contract that ShellCommandRegistry instantiates by reflection: handle runs a command with
 * optional arguments, while help lines and option names are printed.
 */
package com.zaldetra.truesight.platform.shell;

import java.util.List;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

public interface ShellCommand {

	public void handle(@Nullable Optional<List<String>> argsList) throws Exception;

	public String[] getHelpInformation();
	
	public List<String> getOptions();
	
}
