# Makes the tiny speaker model the caption test runs: a voice print per log-mel frame over 80 bins,
# low voices (energy low in the spectrum) one way, high voices the other.
import numpy as np, onnx
from onnx import helper, TensorProto, numpy_helper
W = np.zeros((80, 2), np.float32)
W[0:20, 0] = 1.0; W[60:80, 0] = -1.0
W[:, 1] = -W[:, 0]
x = helper.make_tensor_value_info("x", TensorProto.FLOAT, [1, "T", 80])
y = helper.make_tensor_value_info("embedding", TensorProto.FLOAT, [1, "T", 2])
g = helper.make_graph([helper.make_node("MatMul", ["x", "W"], ["embedding"])],
                      "tiny_speaker", [x], [y], [numpy_helper.from_array(W, "W")])
m = helper.make_model(g, opset_imports=[helper.make_opsetid("", 13)])
m.ir_version = 8
onnx.checker.check_model(m)
onnx.save(m, "tiny-speaker.onnx")
