/*
 * Each instance copies the emitters of a cached, parsed scheme into its own list, then update()
 * ages and moves particles, emits new ones and advances the cycle clock, and draw() turns every
 * living particle into a quad. The parsed schemes in the static map are shared by all instances
 * and guarded by locking that map. The public methods that touch emitters or particles lock the
 * instance, so a scheme change, update() and draw() never interleave.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.JFile;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * A billboard that runs the particle emitters of a scheme file (.sch) at position + offset. The
 * scene calls update() every frame; draw() is GL. A scheme is text, one emitter per line of
 * key=value pairs: texture, rate (particles a second), life (seconds), speed, spread (degrees away
 * from straight up), gravity, size and duration (seconds of one cycle). A missing file gives no
 * emitters, so each cycle ends at once.
 */
public class ParticleEmittersBillboardPrimitive extends BillboardPrimitive {
	/** Do not start before this emitter has ended. */
	public ParticleEmittersBillboardPrimitive waitOnParticleBillboard;
	/** Replaces layer in the draw order when not 0. */
	public int overrideLayer;

	static class Emitter {
		String texture;
		int texKey;
		/**
		 * Defaults apply to any key a scheme line leaves out or gives a non-number.
		 */
		float rate = 10, life = 1, speed = 1, spread = 30, gravity, size = 0.2f, duration = 1;
		/**
		 * Fraction of a particle carried from frame to frame, so low rates still emit over time.
		 */
		float pending;
	}

	static class Particle {
		final Vertex pos = Vertex.make(), vel = Vertex.make();
		float age, life, size;
		Emitter emitter;
	}

	/** Parsed schemes by file name. */
	static final Map<String, List<Emitter>> schemes = new HashMap<String, List<Emitter>>();
	/**
	 * Shared by every instance to pick emission directions.
	 */
	private static final Random random = new Random();

	private String schemeFile;
	private final List<Emitter> emitters = new ArrayList<Emitter>();
	private final List<Particle> particles = new ArrayList<Particle>();
	/** -1 loops. */
	private int cycles = -1;
	/**
	 * Cycles completed so far, compared with cycles to stop emitting.
	 */
	private int cyclesDone;
	/**
	 * Seconds into the current cycle; emitters whose duration has passed stay silent until it
	 * wraps.
	 */
	private float cycleTime;
	private boolean allowGeneration = true;
	private FloatBuffer buffer;

	public ParticleEmittersBillboardPrimitive(DriveStar owner) {
		super(owner);
	}

	public void setSchemeFile(String sch) {
		setSchemeFile(sch, -1);
	}

	/** Starts the scheme afresh; cycles -1 loops, n plays n cycles. */
	public synchronized void setSchemeFile(String sch, int cycles) {
		schemeFile = sch;
		this.cycles = cycles;
		cyclesDone = 0;
		cycleTime = 0;
		particles.clear();
		emitters.clear();
		// Each cached spec is copied because pending changes during update; sharing the cached
		// objects would mix the counts of different instances.
		for (Emitter spec : loadScheme(sch)) {
			Emitter e = new Emitter();
			e.texture = spec.texture;
			e.texKey = TextureManager.instance.keyForFile(spec.texture);
			e.rate = spec.rate;
			e.life = spec.life;
			e.speed = spec.speed;
			e.spread = spec.spread;
			e.gravity = spec.gravity;
			e.size = spec.size;
			e.duration = spec.duration;
			emitters.add(e);
		}
		DriveScene.instance().dirtyBillboardSort();
	}

	static List<Emitter> loadScheme(String sch) {
		// The result is cached even when empty, so a missing or unreadable file is not read again.
		synchronized (schemes) {
			List<Emitter> list = schemes.get(sch);
			if (list == null) {
				String text = "";
				try {
					JFile file = new JFile();
					if (file.openFromResource(sch, null)) {
						text = file.readObj();
						file.close();
					}
				} catch (Exception e) {
					text = "";
				}
				list = parseScheme(text);
				schemes.put(sch, list);
			}
			return list;
		}
	}

	static List<Emitter> parseScheme(String text) {
		List<Emitter> list = new ArrayList<Emitter>();
		// Every non-blank line not starting with '#' becomes one emitter, even if none of its
		// pairs parse. Pairs split at the first '=', and unknown keys or pairs without '=' are
		// ignored, so "rate=5 life=2" gives rate 5, life 2 and the defaults for the rest.
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			Emitter e = new Emitter();
			for (String pair : line.split("\\s+")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String k = pair.substring(0, eq), v = pair.substring(eq + 1);
				try {
					if (k.equals("texture")) {
						e.texture = v;
					}
					else if (k.equals("rate")) e.rate = Float.parseFloat(v);
					else if (k.equals("life")) e.life = Float.parseFloat(v);
					else if (k.equals("speed")) e.speed = Float.parseFloat(v);
					else if (k.equals("spread")) e.spread = Float.parseFloat(v);
					else if (k.equals("gravity")) e.gravity = Float.parseFloat(v);
					else if (k.equals("size")) e.size = Float.parseFloat(v);
					else if (k.equals("duration")) e.duration = Float.parseFloat(v);
				} catch (NumberFormatException ex) {
					// the default stays
				}
			}
			list.add(e);
		}
		return list;
	}

	/** Stops or resumes emission; living particles go on. */
	public synchronized void setAllowParticleGeneration(boolean allow) {
		allowGeneration = allow;
	}

	public synchronized void clearEmitters() {
		emitters.clear();
		particles.clear();
	}

	/** All cycles played (never for a looping scheme) and no particle left. */
	public synchronized boolean isEnded() {
		// With cycles 0 this is true as soon as no particle is left.
		return cycles >= 0 && cyclesDone >= cycles && particles.isEmpty();
	}

	@Override
	public int sortLayer() {
		return overrideLayer != 0 ? overrideLayer : layer;
	}

	/**
	 * The cycle lasts as long as the longest emitter; with no emitters it is 0.
	 */
	private float cycleLength() {
		float d = 0;
		for (Emitter e : emitters) d = Math.max(d, e.duration);
		return d;
	}

	@Override
	protected synchronized void update(float dt) {
		if (hidden) {
			return;
		}
		if (waitOnParticleBillboard != null) {
			if (!waitOnParticleBillboard.isEnded()) {
				return;
			}
			// The link is dropped so the other billboard is not checked again; until then nothing
			// here ages or moves.
			waitOnParticleBillboard = null;
		}
		for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
			Particle p = it.next();
			p.age += dt;
			if (p.age >= p.life) {
				it.remove();
				continue;
			}
			// Gravity changes vertical speed first, and the position then moves by the new
			// velocity.
			p.vel.y += p.emitter.gravity * dt;
			p.pos.set(p.pos.x + p.vel.x * dt, p.pos.y + p.vel.y * dt, p.pos.z + p.vel.z * dt);
		}
		// After the last cycle, living particles still age and move, but the cycle clock stops.
		boolean playing = cycles < 0 || cyclesDone < cycles;
		if (!playing) {
			return;
		}
		if (allowGeneration) {
			for (Emitter e : emitters) {
				if (cycleTime >= e.duration) {
					continue;
				}
				// For rate 10 and dt 0.016 pending grows by 0.16 a frame, so the first particle
				// comes on the 7th frame (1.12) and 0.12 carries over.
				e.pending += e.rate * dt;
				for (; e.pending >= 1; e.pending--) emit(e);
			}
		}
		cycleTime += dt;
		float len = cycleLength();
		if (cycleTime >= len) {
			cyclesDone++;
			// Overshoot carries into the next cycle: length 1 and cycleTime 1.03 leave 0.03. With
			// length 0 every update counts one cycle.
			cycleTime = len > 0 ? cycleTime - len : 0;
		}
	}

	private void emit(Emitter e) {
		Particle p = new Particle();
		p.emitter = e;
		p.life = e.life;
		p.size = e.size * scale.x;
		p.pos.set(position.x + offset.x, position.y + offset.y, position.z + offset.z);
		// Tilt is uniform from 0 up to spread degrees off straight up; turn is any angle around
		// it. With spread 30 the upward part of the speed is at least 0.866 times s.
		double tilt = Math.toRadians(e.spread) * random.nextDouble(), turn = 2 * Math.PI * random.nextDouble();
		float s = e.speed * scale.x;
		p.vel.set((float) (Math.sin(tilt) * Math.cos(turn)) * s, (float) Math.cos(tilt) * s, (float) (Math.sin(tilt) * Math.sin(turn)) * s);
		particles.add(p);
	}

	@Override
	public Primitive deepCopy() {
		ParticleEmittersBillboardPrimitive copy = new ParticleEmittersBillboardPrimitive(owner);
		copyStateTo(copy);
		copy.overrideLayer = overrideLayer;
		if (schemeFile != null) {
			// The copy restarts the scheme, so living particles and cycle progress are not carried
			// over.
			copy.setSchemeFile(schemeFile, cycles);
		}
		return copy;
	}

	/** GL: one camera-facing quad per particle, fading out with age. */
	@Override
	public synchronized void draw() {
		if (hidden || particles.isEmpty()) {
			return;
		}
		if (buffer == null) {
			// Holds one quad of four interleaved vertices (position, texture u and v, colour) and
			// is reused for each particle.
			buffer = ByteBuffer.allocateDirect(4 * GLWrapper.kStrideBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		Vertex r = DriveScene.instance().camera.rightVector, u = DriveScene.instance().camera.upVector;
		// Corner order suits a triangle strip; v is 1 on the lower corners and 0 on the upper
		// ones.
		float[] cx = { -1, 1, -1, 1 }, cy = { -1, -1, 1, 1 }, tu = { 0, 1, 0, 1 }, tv = { 1, 1, 0, 0 };
		for (Particle p : particles) {
			if (!TextureManager.instance.use(p.emitter.texKey)) {
				continue;
			}
			// Alpha falls linearly with age: at half its life a particle is drawn at half of
			// color.a times alphaMultiplier.
			float h = p.size / 2, a = color.a / 255f * alphaMultiplier * (1 - p.age / p.life);
			buffer.clear();
			for (int i = 0; i < 4; i++) {
				buffer.put(p.pos.x + (r.x * cx[i] + u.x * cy[i]) * h).put(p.pos.y + (r.y * cx[i] + u.y * cy[i]) * h)
						.put(p.pos.z + (r.z * cx[i] + u.z * cy[i]) * h).put(tu[i]).put(tv[i])
						.put(color.r / 255f).put(color.g / 255f).put(color.b / 255f).put(a);
			}
			GLWrapper.glDrawArraysWithVertexArray(buffer, GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
