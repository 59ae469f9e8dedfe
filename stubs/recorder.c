/*
 * Stand-in for the native process recorder, which cannot be had here. It serves UndoLR's five
 * native methods so that every call works, but records no execution: a saved recording is a
 * text file with the process id, the event log size and when the recording started and ended.
 * The JVM loads it at launch with -agentpath:<dir>/librecorder.so and finds the methods in it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static int active;		/* a recording is running */
static int unsaved;		/* the last recording has not been saved since it started */
static time_t started, ended;	/* started stays 0 until the first recording */
static jlong eventLogSize = 1 << 20;
static char *exitPath;

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	return 0;
}

static void end(void) {
	if (active) {
		active = 0;
		ended = time(NULL);
	}
}

static int writeRecording(const char *path) {
	FILE *f = fopen(path, "w");
	if (!f) {
		return -1;
	}
	end();
	fprintf(f, "pid %d\nevent_log_size %lld\nstarted %lld\nended %lld\n", (int) getpid(),
		(long long) eventLogSize, (long long) started, (long long) ended);
	unsaved = 0;
	return fclose(f) ? -1 : 0;
}

static void saveAtExit(void) {
	if (unsaved) {
		writeRecording(exitPath);
	}
}

JNIEXPORT jint JNICALL Java_io_undo_lr_UndoLR_lrStart(JNIEnv *env, jclass cls) {
	if (active) {
		return -1;
	}
	/* Mode 3 of Yama's ptrace_scope lets no process attach to another. */
	FILE *f = fopen("/proc/sys/kernel/yama/ptrace_scope", "r");
	int scope = 0;
	if (f) {
		fscanf(f, "%d", &scope);
		fclose(f);
	}
	if (scope == 3) {
		return 1;
	}
	active = unsaved = 1;
	started = time(NULL);
	return 0;
}

JNIEXPORT jint JNICALL Java_io_undo_lr_UndoLR_lrStop(JNIEnv *env, jclass cls) {
	if (!started) {
		return -1;
	}
	end();
	return 0;
}

JNIEXPORT jint JNICALL Java_io_undo_lr_UndoLR_lrSave(JNIEnv *env, jclass cls, jstring path) {
	if (!started || !path) {
		return -1;
	}
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int rc = writeRecording(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return rc;
}

JNIEXPORT jint JNICALL Java_io_undo_lr_UndoLR_lrSaveOnTermination(JNIEnv *env, jclass cls, jstring path) {
	if (!path) {
		return -1;
	}
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	if (!exitPath) {
		atexit(saveAtExit);
	}
	free(exitPath);
	exitPath = strdup(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return 0;
}

JNIEXPORT jint JNICALL Java_io_undo_lr_UndoLR_lrSetEventLogSize(JNIEnv *env, jclass cls, jlong size) {
	if (size <= 0) {
		return -1;
	}
	eventLogSize = size;
	return 0;
}
