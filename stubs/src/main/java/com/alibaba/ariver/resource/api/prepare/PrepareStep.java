package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's PrepareStep: one step of the prepare flow.
public class PrepareStep {
    private final StepType type;

    public PrepareStep(StepType type) {
        this.type = type;
    }

    public StepType getType() {
        return type;
    }
}
