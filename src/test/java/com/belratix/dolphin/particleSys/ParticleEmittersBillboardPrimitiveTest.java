/*
 * Steps the shared drive scene in fixed frames and checks when billboard particle emitters built
 * from parsed schemes end, alone and when one waits on another.
 */
package com.belratix.dolphin.particleSys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belratix.dolphin.drive.DriveScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParticleEmittersBillboardPrimitiveTest {
	/**
	 * Advances the scene in frames of 0.1 s; the frame count is seconds times 10, rounded, so 1.2
	 * gives 12 frames.
	 */
	private static void run(float seconds) {
		for (int i = Math.round(seconds * 10); i > 0; i--) DriveScene.instance().setupNextFrame(0.1f);
	}

	@Test
	public void oneCycleEndsAfterItsLastParticleDies() {
		// Schemes live in a static map shared by all emitters, so each test registers the name it
		// uses before creating one.
		ParticleEmittersBillboardPrimitive.schemes.put("test.sch",
				ParticleEmittersBillboardPrimitive.parseScheme("texture=spark.s8i rate=20 life=0.5 duration=1"));
		ParticleEmittersBillboardPrimitive p = new ParticleEmittersBillboardPrimitive(null);
		p.setSchemeFile("test.sch", 1);
		// Emission stops at 1 s, but particles born near then live 0.5 s more, so at 1.2 s the
		// emitter still runs; by 1.8 s all have died.
		run(1.2f);
		assertFalse(p.isEnded());
		run(0.6f);
		assertTrue(p.isEnded());
		p.dealloc();
	}

	@Test
	public void waitingEmitterStartsOnlyAfterTheOtherEnds() {
		ParticleEmittersBillboardPrimitive.schemes.put("once.sch",
				ParticleEmittersBillboardPrimitive.parseScheme("rate=20 life=0.5 duration=1"));
		ParticleEmittersBillboardPrimitive first = new ParticleEmittersBillboardPrimitive(null);
		first.setSchemeFile("once.sch", 1);
		ParticleEmittersBillboardPrimitive waiting = new ParticleEmittersBillboardPrimitive(null);
		waiting.setSchemeFile("once.sch", 1);
		// The waiting emitter starts only once the first ends, around 1.5 s, so it needs about 1.5
		// s more after that; 3.8 s in total covers it.
		waiting.waitOnParticleBillboard = first;
		run(1.8f);
		assertTrue(first.isEnded());
		assertFalse(waiting.isEnded());
		run(2);
		assertTrue(waiting.isEnded());
		first.dealloc();
		waiting.dealloc();
	}
}
