/*
 * Stand-in for the volume renderer (libVolFilter, sv.server.filter.VolumeFilter).
 * Not the real renderer: it draws a maximum-intensity projection of the volume,
 * rotated by rotx (about the screen x axis) and roty (about the screen y axis),
 * in degrees, and tinted with the ray colour.
 *
 * precompute writes path + ".vol": three ints (columns, rows, levels) and one
 * byte per voxel (x fastest), the values scaled from [min, max] to 0..255.
 * executeFilter reads that file and fills a 256x256 RGB image, row 0 at the top.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SIZE 256

static FILE *open_vol(JNIEnv *env, jstring path, const char *mode)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	char *name;
	FILE *f = NULL;

	if (p == NULL) return NULL;
	name = malloc(strlen(p) + 5);
	if (name != NULL) {
		sprintf(name, "%s.vol", p);
		f = fopen(name, mode);
		free(name);
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	return f;
}

JNIEXPORT jint JNICALL Java_sv_server_filter_VolumeFilter_precompute(JNIEnv *env, jclass cls,
	jstring path, jfloatArray weight, jfloat maxValue, jfloat minValue,
	jint columns, jint rows, jint levels)
{
	float lo = minValue < maxValue ? minValue : maxValue;
	float hi = minValue < maxValue ? maxValue : minValue;
	long n = (long)columns * rows * levels, i;
	int dims[3];
	float *w;
	unsigned char *b;
	FILE *f;

	if (weight == NULL || n <= 0 || (*env)->GetArrayLength(env, weight) < n) return 1;
	w = malloc(n * sizeof(float));
	b = malloc(n);
	if (w == NULL || b == NULL) { free(w); free(b); return 2; }
	(*env)->GetFloatArrayRegion(env, weight, 0, n, w);
	for (i = 0; i < n; i++) {
		float v = hi > lo ? (w[i] - lo) / (hi - lo) : 1.f;
		if (!(v > 0.f)) v = 0.f;
		if (v > 1.f) v = 1.f;
		b[i] = (unsigned char)(v * 255.f + .5f);
	}
	free(w);
	f = open_vol(env, path, "wb");
	if (f == NULL) { free(b); return 3; }
	dims[0] = columns; dims[1] = rows; dims[2] = levels;
	i = fwrite(dims, sizeof(int), 3, f) == 3 && fwrite(b, 1, n, f) == (size_t)n;
	free(b);
	return (fclose(f) == 0 && i) ? 0 : 4;
}

static double get_double(JNIEnv *env, jclass cls, const char *name)
{
	jfieldID id = (*env)->GetStaticFieldID(env, cls, name, "D");
	return id ? (*env)->GetStaticDoubleField(env, cls, id) : 0.;
}

JNIEXPORT jint JNICALL Java_sv_server_filter_VolumeFilter_executeFilter(JNIEnv *env, jclass cls,
	jstring path, jbyteArray grid)
{
	int d[3], i, j, x, y, z;
	long n;
	double tint[3], ax, ay, cx, cy, sx, sy, m[3][3], r, t;
	unsigned char *vol;
	jbyte *img;
	FILE *f = open_vol(env, path, "rb");

	if (f == NULL) return 1;
	if (fread(d, sizeof(int), 3, f) != 3 || d[0] <= 0 || d[1] <= 0 || d[2] <= 0) { fclose(f); return 2; }
	n = (long)d[0] * d[1] * d[2];
	vol = malloc(n);
	img = calloc(SIZE * SIZE * 3, 1);
	if (vol == NULL || img == NULL || fread(vol, 1, n, f) != (size_t)n) {
		fclose(f); free(vol); free(img); return 3;
	}
	fclose(f);
	if (grid == NULL || (*env)->GetArrayLength(env, grid) < SIZE * SIZE * 3) {
		free(vol); free(img); return 4;
	}

	tint[0] = get_double(env, cls, "rayColorRed");
	tint[1] = get_double(env, cls, "rayColorGreen");
	tint[2] = get_double(env, cls, "rayColorBlue");
	ax = get_double(env, cls, "rotx") * M_PI / 180.;
	ay = get_double(env, cls, "roty") * M_PI / 180.;
	cx = cos(ax); sx = sin(ax); cy = cos(ay); sy = sin(ay);
	/* view -> volume: the volume is turned by Ry * Rx, so apply Rx^T * Ry^T */
	m[0][0] = cy;       m[0][1] = 0.;  m[0][2] = -sy;
	m[1][0] = sx * sy;  m[1][1] = cx;  m[1][2] = sx * cy;
	m[2][0] = cx * sy;  m[2][1] = -sx; m[2][2] = cx * cy;

	/* half the diagonal: the rotated volume always fits in the image */
	r = .5 * sqrt((double)d[0] * d[0] + (double)d[1] * d[1] + (double)d[2] * d[2]);
	for (j = 0; j < SIZE; j++) {
		double v = r - (j + .5) * 2. * r / SIZE;
		for (i = 0; i < SIZE; i++) {
			double u = (i + .5) * 2. * r / SIZE - r;
			int best = 0, k;
			for (t = -r; t <= r; t += .5) {
				x = (int)floor(m[0][0] * u + m[0][1] * v + m[0][2] * t + (d[0] - 1) * .5 + .5);
				y = (int)floor(m[1][0] * u + m[1][1] * v + m[1][2] * t + (d[1] - 1) * .5 + .5);
				z = (int)floor(m[2][0] * u + m[2][1] * v + m[2][2] * t + (d[2] - 1) * .5 + .5);
				if (x < 0 || y < 0 || z < 0 || x >= d[0] || y >= d[1] || z >= d[2]) continue;
				k = vol[x + (long)d[0] * (y + (long)d[1] * z)];
				if (k > best) best = k;
			}
			for (k = 0; k < 3; k++) {
				double c = best * tint[k];
				img[(j * SIZE + i) * 3 + k] = (jbyte)(unsigned char)(c < 0. ? 0. : c > 255. ? 255. : c + .5);
			}
		}
	}
	(*env)->SetByteArrayRegion(env, grid, 0, SIZE * SIZE * 3, img);
	free(vol);
	free(img);
	return 0;
}
