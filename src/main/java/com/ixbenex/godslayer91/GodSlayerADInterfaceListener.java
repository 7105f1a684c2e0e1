/*
 * Base listener with empty bodies; subclasses override onCallUnity to receive messages meant for
 * Unity.
 */
package com.ixbenex.godslayer91;

import java.util.EventListener;

public class GodSlayerADInterfaceListener implements EventListener {
	public void onCallUnity(String function,String parameters)	{};

        public void on91Finish()	{};

}
