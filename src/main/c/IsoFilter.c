/*
 * libIsoFilter (sv.server.filter.IsoFilter): the isosurface of a 3D grid.
 *
 * executeFilter(out, ix, jx, kx, iso, grid): grid holds ix*jx*kx floats, x fastest,
 * grid[i + ix*(j + jx*k)]. Every cell is cut into six tetrahedra around its main
 * diagonal, the same cut in every cell, so neighbouring cells meet in the same face
 * diagonals. In each tetrahedron the level set of the linear field is one triangle or
 * two. A vertex lies on a tetrahedron edge and is shared by all triangles on that edge.
 *
 * Writes out + ".iso", big-endian: int nvert; nvert x (float x, y, z, nx, ny, nz);
 * int ntri; ntri x (int a, b, c), 0-based. Coordinates are in grid-index units.
 * Normals are the central-difference gradients of the two edge ends, interpolated and
 * made unit length (the edge itself where that gradient is zero); they point to higher
 * values, and each triangle is wound counter-clockwise seen from that side. The file
 * is written even when nothing crosses the level (0 vertices, 0 triangles).
 * Returns 0; non-zero when memory or the file fails.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* corners of a cell as bits: 1 = +x, 2 = +y, 4 = +z; each tetrahedron is a chain of
   growing bit sets from corner 0 to corner 7, so an edge goes from a subset corner to
   a superset corner */
static const int tets[6][4] = {
	{0, 1, 3, 7}, {0, 1, 5, 7}, {0, 2, 3, 7}, {0, 2, 6, 7}, {0, 4, 5, 7}, {0, 4, 6, 7}
};

typedef struct {
	const float *g;
	int n[3];
	float iso;
	int *edge[2];	/* vertex per (point, direction 1..7) for layers k and k+1, -1 if none */
	float *v;	/* 6 floats per vertex */
	long nv, cv;
	int *t;		/* 3 ints per triangle */
	long nt, ct;
	int fail;
} Iso;

static float value(const Iso *s, const int p[3])
{
	return s->g[p[0] + (long)s->n[0] * (p[1] + (long)s->n[1] * p[2])];
}

static void gradient(const Iso *s, const int p[3], float g[3])
{
	int a;

	for (a = 0; a < 3; a++) {
		int lo[3], hi[3];

		memcpy(lo, p, sizeof lo);
		memcpy(hi, p, sizeof hi);
		if (p[a] > 0) lo[a]--;
		if (p[a] < s->n[a] - 1) hi[a]++;
		g[a] = hi[a] > lo[a] ? (value(s, hi) - value(s, lo)) / (hi[a] - lo[a]) : 0.f;
	}
}

/* the crossing on the edge from point p in direction d */
static int add_vertex(Iso *s, const int p[3], int d)
{
	int q[3], a;
	float va, vb, t, ga[3], gb[3], nr[3], len = 0.f, *w;

	for (a = 0; a < 3; a++) q[a] = p[a] + (d >> a & 1);
	if (s->nv == s->cv) {
		long c = s->cv ? 2 * s->cv : 1024;
		float *m = realloc(s->v, c * 6 * sizeof(float));

		if (m == NULL) { s->fail = 1; return 0; }
		s->v = m;
		s->cv = c;
	}
	va = value(s, p);
	vb = value(s, q);
	t = (s->iso - va) / (vb - va);
	gradient(s, p, ga);
	gradient(s, q, gb);
	w = s->v + 6 * s->nv;
	for (a = 0; a < 3; a++) {
		w[a] = p[a] + t * (q[a] - p[a]);
		nr[a] = ga[a] + t * (gb[a] - ga[a]);
		len += nr[a] * nr[a];
	}
	if (!(len > 0.f)) {	/* flat gradient: the edge, towards the higher end */
		len = 0.f;
		for (a = 0; a < 3; a++) {
			nr[a] = vb > va ? q[a] - p[a] : p[a] - q[a];
			len += nr[a] * nr[a];
		}
	}
	len = sqrtf(len);
	for (a = 0; a < 3; a++) w[3 + a] = nr[a] / len;
	return (int)s->nv++;
}

/* the vertex on the edge from corner ca to corner cb (ca a subset of cb) of cell (i, j, k) */
static int edge_vertex(Iso *s, int i, int j, int k, int ca, int cb)
{
	int p[3], *slot;

	p[0] = i + (ca & 1);
	p[1] = j + (ca >> 1 & 1);
	p[2] = k + (ca >> 2 & 1);
	slot = &s->edge[ca >> 2 & 1][((long)p[1] * s->n[0] + p[0]) * 7 + (ca ^ cb) - 1];
	if (*slot < 0) *slot = add_vertex(s, p, ca ^ cb);
	return *slot;
}

/* adds triangle (a, b, c), wound so that its normal points along dir */
static void add_triangle(Iso *s, int a, int b, int c, const float dir[3])
{
	float *A = s->v + 6 * a, *B = s->v + 6 * b, *C = s->v + 6 * c;
	float u[3], w[3], dot;
	int *r, m;

	if (s->fail) return;
	for (m = 0; m < 3; m++) {
		u[m] = B[m] - A[m];
		w[m] = C[m] - A[m];
	}
	dot = (u[1] * w[2] - u[2] * w[1]) * dir[0] + (u[2] * w[0] - u[0] * w[2]) * dir[1]
		+ (u[0] * w[1] - u[1] * w[0]) * dir[2];
	if (s->nt == s->ct) {
		long cap = s->ct ? 2 * s->ct : 1024;
		int *q = realloc(s->t, cap * 3 * sizeof(int));

		if (q == NULL) { s->fail = 1; return; }
		s->t = q;
		s->ct = cap;
	}
	r = s->t + 3 * s->nt++;
	r[0] = a;
	r[1] = dot < 0.f ? c : b;
	r[2] = dot < 0.f ? b : c;
}

static void cell(Iso *s, int i, int j, int k)
{
	int c, m, a;

	for (c = 0; c < 6; c++) {
		const int *T = tets[c];
		float dir[3] = {0.f, 0.f, 0.f};
		int up[4], lo[4], nup = 0, nlo = 0, e[4];

		for (m = 0; m < 4; m++) {
			int p[3] = {i + (T[m] & 1), j + (T[m] >> 1 & 1), k + (T[m] >> 2 & 1)};

			if (value(s, p) > s->iso) up[nup++] = m;
			else lo[nlo++] = m;
		}
		if (nup == 0 || nlo == 0) continue;
		/* from the mean of the low corners to the mean of the high ones */
		for (m = 0; m < 4; m++)
			for (a = 0; a < 3; a++) {
				if (m < nup) dir[a] += (T[up[m]] >> a & 1) / (float)nup;
				if (m < nlo) dir[a] -= (T[lo[m]] >> a & 1) / (float)nlo;
			}
#define EV(x, y) edge_vertex(s, i, j, k, T[(x) < (y) ? (x) : (y)], T[(x) < (y) ? (y) : (x)])
		if (nup == 2) {
			e[0] = EV(up[0], lo[0]);
			e[1] = EV(up[0], lo[1]);
			e[2] = EV(up[1], lo[1]);
			e[3] = EV(up[1], lo[0]);
			if (s->fail) return;
			add_triangle(s, e[0], e[1], e[2], dir);
			add_triangle(s, e[0], e[2], e[3], dir);
		} else {
			int one = nup == 1 ? up[0] : lo[0], *rest = nup == 1 ? lo : up;

			e[0] = EV(one, rest[0]);
			e[1] = EV(one, rest[1]);
			e[2] = EV(one, rest[2]);
			if (s->fail) return;
			add_triangle(s, e[0], e[1], e[2], dir);
		}
#undef EV
	}
}

static void put32(FILE *f, uint32_t u)
{
	putc(u >> 24 & 255, f);
	putc(u >> 16 & 255, f);
	putc(u >> 8 & 255, f);
	putc(u & 255, f);
}

static void putfloat(FILE *f, float x)
{
	uint32_t u;

	memcpy(&u, &x, 4);
	put32(f, u);
}

JNIEXPORT jint JNICALL Java_sv_server_filter_IsoFilter_executeFilter(JNIEnv *env, jclass cls,
	jstring out, jint ix, jint jx, jint kx, jfloat iso, jfloatArray grid)
{
	Iso s;
	long layer = (long)ix * jx * 7 + 1, m;
	const char *p;
	char *name;
	FILE *f;
	int i, j, k, rc;

	memset(&s, 0, sizeof s);
	s.n[0] = ix;
	s.n[1] = jx;
	s.n[2] = kx;
	s.iso = iso;
	s.edge[0] = malloc(layer * sizeof(int));
	s.edge[1] = malloc(layer * sizeof(int));
	s.g = (*env)->GetFloatArrayElements(env, grid, NULL);
	if (s.edge[0] == NULL || s.edge[1] == NULL || s.g == NULL) s.fail = 1;
	else {
		for (m = 0; m < layer; m++) s.edge[0][m] = s.edge[1][m] = -1;
		for (k = 0; k + 1 < kx && !s.fail; k++) {
			int *done = s.edge[0];

			for (j = 0; j + 1 < jx; j++)
				for (i = 0; i + 1 < ix; i++)
					cell(&s, i, j, k);
			/* layer k+1 becomes the lower layer of the next slab */
			s.edge[0] = s.edge[1];
			s.edge[1] = done;
			for (m = 0; m < layer; m++) done[m] = -1;
		}
	}
	if (s.g != NULL) (*env)->ReleaseFloatArrayElements(env, grid, (jfloat *)s.g, JNI_ABORT);
	free(s.edge[0]);
	free(s.edge[1]);
	if (s.fail) s.nv = s.nt = 0;
	rc = s.fail;

	p = (*env)->GetStringUTFChars(env, out, NULL);
	name = p != NULL ? malloc(strlen(p) + 5) : NULL;
	f = NULL;
	if (name != NULL) {
		sprintf(name, "%s.iso", p);
		f = fopen(name, "wb");
		free(name);
	}
	if (p != NULL) (*env)->ReleaseStringUTFChars(env, out, p);
	if (f == NULL) rc = 2;
	else {
		put32(f, (uint32_t)s.nv);
		for (m = 0; m < 6 * s.nv; m++) putfloat(f, s.v[m]);
		put32(f, (uint32_t)s.nt);
		for (m = 0; m < 3 * s.nt; m++) put32(f, (uint32_t)s.t[m]);
		if (fclose(f) != 0) rc = 2;
	}
	free(s.v);
	free(s.t);
	return rc;
}
