# Makes the tiny CTC model the voice test runs: logits = x @ W + b over 80 log-mel bins.
import numpy as np, onnx
from onnx import helper, TensorProto, numpy_helper
W = np.zeros((80, 3), np.float32)
W[0:20, 1] = 1.0; W[60:80, 1] = -1.0   # token 1: energy low in the spectrum
W[0:20, 2] = -1.0; W[60:80, 2] = 1.0   # token 2: energy high in the spectrum
b = np.array([10.0, 0.0, 0.0], np.float32)  # blank wins on silence
x = helper.make_tensor_value_info("x", TensorProto.FLOAT, [1, "T", 80])
y = helper.make_tensor_value_info("logits", TensorProto.FLOAT, [1, "T", 3])
g = helper.make_graph([
    helper.make_node("MatMul", ["x", "W"], ["xw"]),
    helper.make_node("Add", ["xw", "b"], ["logits"]),
], "tiny_ctc", [x], [y], [numpy_helper.from_array(W, "W"), numpy_helper.from_array(b, "b")])
m = helper.make_model(g, opset_imports=[helper.make_opsetid("", 13)])
m.ir_version = 8
onnx.checker.check_model(m)
onnx.save(m, "tiny-ctc.onnx")
