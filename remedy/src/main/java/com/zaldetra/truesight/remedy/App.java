/*
 * Program entry point that only prints a short greeting to standard output.
 */
package com.zaldetra.truesight.remedy;

public class App {

	public static void main(String[] args) {
		System.out.println("hi");
		
	}
}
